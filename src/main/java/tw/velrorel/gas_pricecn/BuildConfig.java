package tw.velrorel.gas_pricecn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
