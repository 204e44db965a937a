/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import android.content.Context;

import io.realm.internal.RealmProxyMediator;

import java.io.File;
import java.lang.reflect.Constructor;

public class RealmConfiguration {
    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;
    private final RealmProxyMediator mediator;

    private RealmConfiguration(String path, RealmProxyMediator mediator) {
        this.path = path;
        this.mediator = mediator;
    }

    public String getPath() {
        return path;
    }

    RealmProxyMediator getMediator() {
        return mediator;
    }

    /**
     * The schema version, migration and key are taken and not used: the in-memory store starts
     * empty on every run, so there is no older file to migrate or decrypt.
     */
    public static class Builder {
        private final File directory;
        private RealmProxyMediator mediator;

        public Builder(Context context) {
            this.directory = context.getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            return this;
        }

        /**
         * The module's mediator is the class that Realm's annotation processor generates for it:
         * io.realm.&lt;module name&gt;Mediator.
         */
        public Builder modules(Object module) {
            try {
                Class<?> mediatorClass = Class.forName("io.realm." + module.getClass().getSimpleName() + "Mediator");
                Constructor<?> constructor = mediatorClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                mediator = (RealmProxyMediator) constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not find the mediator of " + module, e);
            }
            return this;
        }

        public RealmConfiguration build() {
            if (mediator == null) {
                throw new IllegalStateException("No module was given.");
            }
            return new RealmConfiguration(new File(directory, DEFAULT_REALM_NAME).getAbsolutePath(), mediator);
        }
    }
}
