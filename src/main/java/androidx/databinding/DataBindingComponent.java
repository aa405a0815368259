package androidx.databinding;

/**
 * The binding adapters' component handed to the bindings (androidx.databinding, written from its callers:
 * the data-binding runtime is not on Maven Central).
 */
public interface DataBindingComponent {
}
