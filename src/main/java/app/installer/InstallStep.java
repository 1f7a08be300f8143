package app.installer;

import java.util.List;

/**
 * The setup steps in the order InstallRunner runs them; Done follows the last one.
 */
public enum InstallStep {
    Debug, Connect, Download, Install, Grant, Done;

    public static final List<InstallStep> steps = List.of(values());
}
