package android.support.v7.app;

/**
 * Stand-in for appcompat-v7's ActionBarDrawerToggle, which no registry here serves. The app only
 * declares a field of this type and never builds or calls one, so the stand-in has no members.
 */
public class ActionBarDrawerToggle {
}
