package server;

/**
 * The server LogConfig registers under "com.youdao.logstats.default_server".
 */
public class DefaultServer extends Server {
}
