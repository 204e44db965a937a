/*
 * Describes one navigation menu entry. It is either a Home or Recent entry titled from string
 * resources, or a Topic entry copied from a RealmTopic's title and id. Equality compares the type
 * and, except for Home, the topic id.
 */
package com.elnotor.coloring.model;

import android.content.Context;
import android.content.res.Resources;

import com.elnotor.coloring.R;

import org.apache.commons.lang3.StringUtils;

public class Menu {

    // <editor-fold desc="Enums">

    public enum MenuType {
        Home, Recent, Topic
    }

    // </editor-fold>

    // <editor-fold desc="Properties">

    private MenuType type;
    private String title;
    private String topicId;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public Menu(MenuType type, Context context) {
        this.type = type;

        Resources res = context.getResources();
        // Only Home and Recent get a title here; a Topic type passed to this constructor keeps a
        // null title and topic id.
        switch (type) {
            case Home:
                this.title = res.getString(R.string.home);
                break;
            case Recent:
                this.title = res.getString(R.string.recent);
                break;
        }
    }

    public Menu(RealmTopic realmTopic) {
        this.type = MenuType.Topic;
        this.title = realmTopic.getTitle();
        this.topicId = realmTopic.getId();
    }

    // </editor-fold>

    // <editor-fold desc="Overriding Methods">

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Menu)) {
            return false;
        }

        Menu otherMenu = (Menu)o;
        if (otherMenu.getType() != type) {
            return false;
        } else if (type == MenuType.Home) {
            // Home and recent have no other properties except the Type
            return true;
        } else {
            // Recent entries have a null topic id, and StringUtils.equals counts two nulls as
            // equal, so any two Recent menus are equal; Topic menus match by id.
            return StringUtils.equals(topicId, otherMenu.getTopicId());
        }
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public MenuType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicId() {
        return topicId;
    }

    // </editor-fold>
}
