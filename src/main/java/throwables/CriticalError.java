package throwables;

/**
 * Критическая ошибка, невозможно продолжить работу
 */
public class CriticalError extends Error {
    /**
     * Extends Error, so catch (Exception) blocks never intercept this failure.
     */
    public CriticalError(String s) {
        super(s);
    }

    public CriticalError(Throwable t) {
        super(t);
    }
}
