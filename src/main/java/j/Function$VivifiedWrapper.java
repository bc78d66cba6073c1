/*
 * Adapts a java.util.function.Function to the j$.util.function.Function interface: apply forwards
 * to the wrapped function, and andThen or compose results are passed back through convert.
 */
package j$.util.function;

public final class Function$VivifiedWrapper implements Function {
    final java.util.function.Function a;

    private Function$VivifiedWrapper(java.util.function.Function function) {
        this.a = function;
    }

    public static Function convert(java.util.function.Function function) {
        if (function == null) {
            return null;
        }
        // An E argument yields its field a, and any other non-null function gets a new wrapper.
        return function instanceof E ? ((E) function).a : new Function$VivifiedWrapper(function);
    }

    @Override
    public final Function a(Function function) {
        // The argument passes through E.a before andThen.
        return convert(this.a.andThen(E.a(function)));
    }

    @Override
    public final Object apply(Object obj) {
        return this.a.apply(obj);
    }

    @Override
    public final Function c(Function function) {
        return convert(this.a.compose(E.a(function)));
    }
}
