// Stand-in for the compiler's bound method reference classes that MainScreen names: invoking it
// calls the named no-argument method on the bound receiver.
package refs;

import java.lang.reflect.InvocationTargetException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;

public final class BoundReference extends FunctionReference implements Function0 {
    private final Class owner;

    /** The last argument is the compiler's index of the reference; every reference here runs by its name. */
    public BoundReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int index) {
        super(arity, receiver, owner, name, signature, flags);
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        try {
            this.owner.getMethod(getName()).invoke(getBoundReceiver());
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
