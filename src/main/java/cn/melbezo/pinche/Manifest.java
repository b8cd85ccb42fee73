/*
 * Holds the package-specific permission name string used by the Getui push service.
 */
package cn.melbezo.pinche;

public final class Manifest {

    public static final class permission {

        public static final String pinche = "getui.permission.GetuiService.cn.melbezo.pinche";
    }
}
