/*
 * Parses a textual condition such as Seg1 + 1 >= Seg2 into a reusable filter over bit timing
 * configs. fromCondition checks the whole text against a grammar: sums of PropSeg, Seg1, Seg2 and
 * positive integer literals on each side of one of <, <=, >, >= or =. The private constructor then
 * splits the text into left and right operand lists and looks up the comparison by its symbol.
 * test sums each side for the given config and applies that comparison.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitTimingPredicate implements Predicate<BitTimingConfig> {
	private static final String BTF_SYM_PROPSEG = "PropSeg";
	private static final String BTF_SYM_PSEG1 = "Seg1";
	private static final String BTF_SYM_PSEG2 = "Seg2";
	private static final String BTF_POS_DEC = "[1-9][0-9]*";
	/**
	 * Symbol names are case-sensitive and literals have no leading zero, so 0 itself is rejected.
	 */
	private static final String BTF_OPERAND = "(" + BTF_SYM_PROPSEG + "|" + BTF_SYM_PSEG1 + "|" + BTF_SYM_PSEG2 + "|" + "(" + BTF_POS_DEC + ")" + ")";
	private static final String BTF_ADD = "\\s*\\+\\s*";
	private static final String BTF_TERM = "\\s*" + BTF_OPERAND + "(" + BTF_ADD + BTF_OPERAND + ")*" + "\\s*";
	/**
	 * The optional = lets <= and >= match as one operator, and = alone covers equality.
	 */
	private static final String BTF_PRED = "((<|>)=?|=)";
	private static final String BTF_REGEX = BTF_TERM + BTF_PRED + BTF_TERM;
	private static final Pattern BTF_PATTERN = Pattern.compile(BTF_REGEX);
	private static final Pattern BTF_PRED_PATTERN = Pattern.compile(BTF_PRED);
	private static final LinkedHashMap<String, BiPredicate<Integer, Integer>> SYMBOL_PRED_MAP = setupSymbolToPredicateMap();
	private final LinkedList<Operand> m_lhsOperands;
	private final LinkedList<Operand> m_rhsOperands;
	private final BiPredicate<Integer, Integer> m_pred;
	private final String m_condition;
	
	private static class Operand {
		/**
		 * Maps segment names to field readers; any other symbol is treated as a literal.
		 */
		private static final LinkedHashMap<String, Function<BitTimingConfig, Integer>> SYMBOL_OP_MAP = setupSymbolToOpMap();
		private final String m_symbol;
		
		public Operand(String symbol) {
			m_symbol = symbol;
		}
		
		private static LinkedHashMap<String, Function<BitTimingConfig, Integer>> setupSymbolToOpMap() {
			LinkedHashMap<String, Function<BitTimingConfig, Integer>> ret = new LinkedHashMap<String, Function<BitTimingConfig, Integer>>();
			ret.put(BTF_SYM_PROPSEG, btc -> btc.propSeg);
			ret.put(BTF_SYM_PSEG1, btc -> btc.seg1);
			ret.put(BTF_SYM_PSEG2, btc -> btc.seg2);
			return ret;
		}
		
		public int evaluate(BitTimingConfig btc) {
			// Literals are parsed on each evaluation; one above Integer.MAX_VALUE passes the
			// grammar but throws NumberFormatException here.
			return SYMBOL_OP_MAP.containsKey(m_symbol) ? SYMBOL_OP_MAP.get(m_symbol).apply(btc) : Integer.valueOf(m_symbol);
		}
		
		@Override
		public String toString() {
			return m_symbol;
		}
	}
	
	public static BitTimingPredicate fromCondition(String condition) {
		BitTimingPredicate ret = null;
		Matcher matcher = BTF_PATTERN.matcher(condition);
		// matches requires the entire string to fit, so trailing text or a second comparison is
		// rejected with IllegalArgumentException.
		if (matcher.matches()) {
			ret = new BitTimingPredicate(condition);
		} else {
			throw new IllegalArgumentException(condition + " is not a valid bit timing condition.");
		}
		return ret;
	}
	
	private static LinkedHashMap<String, BiPredicate<Integer, Integer>> setupSymbolToPredicateMap() {
		LinkedHashMap<String, BiPredicate<Integer, Integer>> ret = new LinkedHashMap<String, BiPredicate<Integer,Integer>>();
		ret.put("<",  (lhs, rhs) -> lhs.intValue() < rhs.intValue());
		ret.put("<=", (lhs, rhs) -> lhs.intValue() <= rhs.intValue());
		ret.put(">",  (lhs, rhs) -> lhs.intValue() > rhs.intValue());
		ret.put(">=", (lhs, rhs) -> lhs.intValue() >= rhs.intValue());
		ret.put("=",  (lhs, rhs) -> lhs.intValue() == rhs.intValue());
		return ret;
	}
	
	private BitTimingPredicate(String condition) {
		m_condition = condition;
		// Terms contain no <, > or =, so the split yields exactly the left and right sides; for <=
		// it removes both characters, because the first alternative matches greedily.
		String[] terms = condition.split(BTF_PRED);
		Matcher matcher = BTF_PRED_PATTERN.matcher(condition);
		matcher.find();
		// find locates the same operator the split used, and group 1 is the whole operator, e.g.
		// >= rather than >.
		String pred = condition.substring(matcher.start(1), matcher.end(1));
		m_pred = SYMBOL_PRED_MAP.get(pred);
		m_lhsOperands = getOperands(terms[0]);
		m_rhsOperands = getOperands(terms[1]);
	}
	
	private LinkedList<Operand> getOperands(String term) {
		LinkedList<Operand> ret = new LinkedList<Operand>();
		// Whitespace around + is trimmed, so Seg1 + 1 gives the operands Seg1 and 1.
		for (String operand : term.split("\\+")) {
			ret.add(new Operand(operand.trim()));
		}
		return ret;
	}
	
	private Integer evaluate(LinkedList<Operand> operands, BitTimingConfig btc) {
		int ret = 0;
		for (Operand op : operands) {
			ret += op.evaluate(btc);
		}
		return ret;
	}
	 
	@Override
	public boolean test(BitTimingConfig btc) {
		return m_pred.test(evaluate(m_lhsOperands, btc), evaluate(m_rhsOperands, btc));
	}
	
	@Override
	public String toString() {
		return m_condition;
	}
}
