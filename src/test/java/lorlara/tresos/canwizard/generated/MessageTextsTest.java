/*
 * Calls every static factory of the generated operation status and every static String method of
 * the generated NLS class, except DUMMY, through reflection with sample arguments. Each call fails
 * the test when its text is empty or still holds a brace, so a placeholder such as {0} that is
 * left unfilled is caught.
 */
package lorlara.tresos.canwizard.generated;

import static org.junit.jupiter.api.Assertions.assertFalse;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class MessageTextsTest {

    private static Object[] sampleArgs(Method m) {
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Int and Integer parameters get 7, booleans get true, and any other parameter gets a
            // string such as "arg2"; invoke would throw for a parameter that accepts none of
            // these.
            args[i] = types[i] == int.class || types[i] == Integer.class ? 7 : types[i] == boolean.class ? true : "arg" + i;
        }
        return args;
    }

    @Test
    void everyDeclaredStatusAndLabelHasAText() throws Exception {
        for (Method m : CanWizardOperationStatus.class.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == CanWizardOperationStatus.class) {
                String text = ((CanWizardOperationStatus) m.invoke(null, sampleArgs(m))).getMessage(false, false);
                assertFalse(text.isEmpty() || text.contains("{"), m.getName() + ": " + text);
            }
        }
        for (Method m : CanWizardNLS.class.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class && !m.getName().equals("DUMMY")) {
                String text = (String) m.invoke(null, sampleArgs(m));
                assertFalse(text.isEmpty() || text.contains("{"), m.getName() + ": " + text);
            }
        }
    }
}
