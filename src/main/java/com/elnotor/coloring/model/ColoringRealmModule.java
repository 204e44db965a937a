/*
 * Limits the Realm schema to these four model classes wherever this module is used.
 */
package com.elnotor.coloring.model;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {RealmBuild.class, RealmTopic.class, RealmPicture.class, RealmPalette.class})
public class ColoringRealmModule
{
}
