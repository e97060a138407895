// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.api.util;

import java.util.Objects;

/** Two values, equal to another pair holding equal values. */
public class Pair<A, B> {
    private final A m_first;
    private final B m_last;

    public Pair(A first, B last) {
        m_first = first;
        m_last = last;
    }

    public A getFirst() {
        return m_first;
    }

    public B getLast() {
        return m_last;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pair && Objects.equals(m_first, ((Pair<?, ?>) obj).m_first)
                && Objects.equals(m_last, ((Pair<?, ?>) obj).m_last);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_first, m_last);
    }
}
