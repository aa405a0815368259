package eltezo.listener;

/**
 * Listener a keeper (ElteZo) holds.
 */
public interface KeeperListener {
}
