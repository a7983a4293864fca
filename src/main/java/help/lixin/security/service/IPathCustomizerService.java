package help.lixin.security.service;

/**
 * The returned path is what whitelist and permission patterns are matched against in the
 * authorization manager.
 */
public interface IPathCustomizerService {
    /**
     * @description 自定义路径匹配规则，默认情况下使用原生路径进行匹配
     * @param path
     * @return
     */
    String customizer(String path);
}
