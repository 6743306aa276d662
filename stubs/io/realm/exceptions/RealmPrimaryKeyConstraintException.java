// Stand-in for io.realm.exceptions.RealmPrimaryKeyConstraintException (Realm Java): thrown when an
// insert would store a second object with the same @PrimaryKey value.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
