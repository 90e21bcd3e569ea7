// Stand-in for the Jangod template engine's error (net.asfun.jangod): a template that cannot be
// parsed or rendered.
package net.asfun.jangod.interpret;

public class InterpretException extends Exception {

    public InterpretException(String message) {
        super(message);
    }
}
