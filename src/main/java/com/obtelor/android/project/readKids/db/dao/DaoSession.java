/*
 * Builds one greenDAO DAO for each of the five entity types over a single SQLiteDatabase and
 * registers each DAO under its entity class. Each DAO gets its own copy of the shared config, with
 * an identity scope of the requested type. Callers fetch DAOs through the getters, and clear()
 * empties the entity caches of all five scopes without touching stored rows.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageModelDaoConfig;
    private final MessageModelDao messageModelDao;

    private final DaoConfig linkedContactsDaoConfig;
    private final LinkedContactsDao linkedContactsDao;

    private final DaoConfig groupModelDaoConfig;
    private final GroupModelDao groupModelDao;

    private final DaoConfig groupMembersDaoConfig;
    private final GroupMembersDao groupMembersDao;

    private final DaoConfig treeModelDaoConfig;
    private final TreeModelDao treeModelDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes, since each lookup is
     * cloned at once and a missing entry fails with a NullPointerException. Cloning gives this
     * session its own config, so the identity scope initialised below is attached to the copy and
     * not to the map's entry, which other sessions may reuse.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope is initialised, so the DAO is
        // created with that scope already in place.
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);

        linkedContactsDaoConfig = daoConfigMap.get(LinkedContactsDao.class).clone();
        linkedContactsDaoConfig.initIdentityScope(type);

        linkedContactsDao = new LinkedContactsDao(linkedContactsDaoConfig, this);

        groupModelDaoConfig = daoConfigMap.get(GroupModelDao.class).clone();
        groupModelDaoConfig.initIdentityScope(type);

        groupModelDao = new GroupModelDao(groupModelDaoConfig, this);

        groupMembersDaoConfig = daoConfigMap.get(GroupMembersDao.class).clone();
        groupMembersDaoConfig.initIdentityScope(type);

        groupMembersDao = new GroupMembersDao(groupMembersDaoConfig, this);

        treeModelDaoConfig = daoConfigMap.get(TreeModelDao.class).clone();
        treeModelDaoConfig.initIdentityScope(type);

        treeModelDao = new TreeModelDao(treeModelDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO for an object they are given.
        registerDao(TreeModel.class, treeModelDao);
        registerDao(GroupMembers.class, groupMembersDao);
        registerDao(GroupModel.class, groupModelDao);
        registerDao(MessageModel.class, messageModelDao);
        registerDao(LinkedContacts.class, linkedContactsDao);
    }

    /**
     * Only cached entity instances are dropped; rows in the database stay as they are, and later
     * loads build fresh objects from those rows.
     */
    public void clear() {
        messageModelDaoConfig.getIdentityScope().clear();
        linkedContactsDaoConfig.getIdentityScope().clear();
        groupModelDaoConfig.getIdentityScope().clear();
        groupMembersDaoConfig.getIdentityScope().clear();
        treeModelDaoConfig.getIdentityScope().clear();
    }

    public GroupMembersDao getGroupMembersDao() {
        return groupMembersDao;
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public LinkedContactsDao getLinkedContactsDao() {
        return linkedContactsDao;
    }

    public GroupModelDao getGroupModelDao() {
        return groupModelDao;
    }

    public TreeModelDao getTreeModelDao() {
        return treeModelDao;
    }

}
