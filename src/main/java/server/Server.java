package server;

/**
 * A log server that LogStats sends events to.
 */
public class Server {
}
