// Stand-in for io.realm.RealmMigration (Realm Java): steps a stored schema to a newer version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
