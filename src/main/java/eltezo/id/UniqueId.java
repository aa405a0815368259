/*
 * The type parameter appears in no member; getName is the only call required.
 */
package eltezo.id;

/**
 * Names a service within the keeper (ElteZo) that holds it.
 */
public interface UniqueId<ElteZo> {
    String getName();
}
