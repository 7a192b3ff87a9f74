package ir.cyvalia.navad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /** Permissions declared in the Manifest. */
  public static final class permission {
    /**
     * Prefixed with the application id, so the permission name is unique to this package.
     */
    public static final String C2D_MESSAGE="ir.cyvalia.navad.permission.C2D_MESSAGE";
  }
}
