// Stand-in for the face-liveness engine's liveness action enum (com.talvorix.uniplugin_bdface.core).
package com.talvorix.uniplugin_bdface.core;

/**
 * The liveness actions a session can ask for.
 */
public enum LivenessType {
    Eye,
    Mouth,
    HeadLeft,
    HeadRight,
    HeadLeftOrRight,
    HeadUp,
    HeadDown
}
