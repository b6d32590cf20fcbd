/*
 * Declares a checked not-found exception with empty, message and cause constructors, plus nested
 * Runtime (unchecked) and Error variants; Error takes only a cause and must name java.lang.Error
 * in full because its own name shadows it here.
 */
package throwables;

public class NotFound extends Exception {

    public NotFound() {
        super();
    }

    public NotFound(String s) {
        super(s);
    }

    public NotFound(Throwable t) {
        super(t);
    }

    public static class Runtime extends RuntimeException {
        public Runtime() {
            super();
        }

        public Runtime(String s) {
            super(s);
        }

        public Runtime(Throwable t) {
            super(t);
        }
    }

    public static class Error extends java.lang.Error {
        public Error(Throwable t) {
            super(t);
        }
    }
}
