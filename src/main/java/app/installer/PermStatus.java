/*
 * The status values a PermGroup carries; PermGroup compares them by identity in its equality
 * check.
 */
package app.installer;

public enum PermStatus {
    Pending, Running, Done, Failed, Skipped
}
