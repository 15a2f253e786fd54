/*
 * Declares the package's custom push-message permission name as a constant.
 */
package flps.shiwanmao.cn;

public final class Manifest
{
    public static final class permission 
    {
        public static final String JPUSH_MESSAGE="flps.shiwanmao.cn.permission.JPUSH_MESSAGE";
    }
}
