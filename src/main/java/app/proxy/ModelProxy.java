package app.proxy;

/**
 * A named proxy that AppHelper.createProxy hands out.
 */
public interface ModelProxy {
}
