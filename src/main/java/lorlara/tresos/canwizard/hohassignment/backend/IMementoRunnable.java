package lorlara.tresos.canwizard.hohassignment.backend;

/**
 * A change of the wizard's data run as one memento operation (see
 * {@link CanWizard#runMementoOperation(IMementoRunnable, String)}).
 */
public interface IMementoRunnable {
	/**
	 * @return true to commit the operation, false to roll it back
	 */
	boolean run();
}
