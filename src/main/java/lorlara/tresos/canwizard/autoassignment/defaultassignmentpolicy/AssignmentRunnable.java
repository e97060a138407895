/*
 * Searches for an Rx HOH assignment that the resource manager's free resources can hold. run first
 * tries a solution with no don't-care mask values and stops there if it fits. Otherwise it starts
 * from a disjunctive normal form solution and explores sub-solutions, fewest required masks first.
 * Each feasible one is stored after relaxing it and minimizing its masks. The search ends when it
 * runs out of candidates, is cancelled, or reaches the processing limit. findBestSolution runs the
 * search, either in a progress dialog or directly, with the wizard memento unlocked, and returns
 * the lowest-penalty solution from m_validSolutions.
 */
package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AssignmentRunnable implements IRunnableWithProgress {
  /** max number of processed solutions for hardware resources estimation */
  private static final int MAX_PROCESSED_SOLUTIONS = 5000;
  /**
   * PDUs to assign, held by reference as passed in.
   */
  private final LinkedHashSet<PDU> m_pdus;
  private final ResourceManager m_mgr;
  /**
   * These avoided CAN ID sets are only handed to generateSubSolutions, together with the HRH
   * overlap flag.
   */
  private final LinkedHashSet<Integer> m_avoidedStdCanIds;
  private final LinkedHashSet<Integer> m_avoidedExtCanIds;
  /**
   * Filled by run and read by getBestSolution once run returns; getBestSolution reorders it in
   * place.
   */
  private final LinkedList<Solution> m_validSolutions;
  private final String m_ccName;
  private final boolean m_useProgressMonitor;
  private final boolean m_allowHRHOverlaps;

  public AssignmentRunnable(final String ccName, final LinkedHashSet<PDU> pdus,
      final ResourceManager mgr, final LinkedHashSet<Integer> avoidedStdCanIds,
      final LinkedHashSet<Integer> avoidedExtCanIds, final boolean useProgressMonitor,
      final boolean allowHRHOverlaps) {
    m_pdus = pdus;
    m_mgr = mgr;
    m_avoidedStdCanIds = avoidedStdCanIds;
    m_avoidedExtCanIds = avoidedExtCanIds;
    m_useProgressMonitor = useProgressMonitor;
    m_allowHRHOverlaps = allowHRHOverlaps;
    m_validSolutions = new LinkedList<Solution>();
    m_ccName = ccName;
  }

  /**
   * A null monitor becomes a NullProgressMonitor and a null task name becomes an empty string, so
   * beginTask always gets usable arguments.
   */
  private IProgressMonitor startMonitor(final IProgressMonitor monitor, final String taskName, final int work) {
    final IProgressMonitor prgMon = (monitor != null) ? monitor : new NullProgressMonitor();
    prgMon.beginTask((taskName == null) ? "" : taskName, work); //$NON-NLS-1$
    return prgMon;
  }

  /**
   * Returns null if run stored no solution. Otherwise it sorts ascending by penalty and takes the
   * head, so penalties 7, 3, 5 yield the solution with 3. Ties keep insertion order because
   * Collections.sort is stable.
   */
  private Solution getBestSolution() {
    Solution bestSolution = null;
    final LinkedList<Solution> validSolutions = m_validSolutions;
    if (!validSolutions.isEmpty()) {
      Collections.sort(validSolutions, new Comparator<Solution>() {
        @Override
        public int compare(final Solution o1, final Solution o2) {
          return o1.getPenalty() - o2.getPenalty();
        }
      });
      bestSolution = validSolutions.getFirst();
    }
    return bestSolution;
  }

  /**
   * Returns true, if the Rx hardware resources required by the given solution can be provided by the
   * resource manager.
   * 
   * @param sol
   * @return true if the hardware supplying the resources can handle this Solution, false otherwise
   */
  private boolean canHWHandleRequiredResources(final Solution sol) {
    // Basic and full counts are summed as the total Rx HOH demand, and the full count is passed
    // again on its own. For example, 2 basic and 3 full become arguments 5 and 3.
    return m_mgr.canHandleRequiredResources(sol.getRequiredBasicRxHOHs() + sol.getRequiredFullRxHOHs(),
        sol.getRequiredFullRxHOHs(), sol.getRequiredMasks());
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // first of all: check if a solution without don't care mask values fits the available resources
    final Solution noFilterMaskSolution =
        new Solution(Solution.getNoDontCareMaskValues(m_pdus));
    // Early exit before any monitor is started; this becomes the only valid solution.
    if (canHWHandleRequiredResources(noFilterMaskSolution)) {
      m_validSolutions.add(noFilterMaskSolution);
      return;
    }
    final LinkedList<Solution> currentSolutions = new LinkedList<Solution>();
    final LinkedHashSet<Solution> processedSolutions = new LinkedHashSet<Solution>();
    currentSolutions.add(new Solution(Solution.getDisjunctiveNormalForm(m_pdus, m_allowHRHOverlaps)));
    Solution currentSol = currentSolutions.getFirst();
    IProgressMonitor prgMon = null;
    if (m_useProgressMonitor) {
      prgMon = startMonitor(monitor, CanWizardNLS.LABEL_CALCULATING_AUTO_ASSIGNMENT(m_ccName), MAX_PROCESSED_SOLUTIONS);
    }
    try {
      do {
        // The limit counts queued sub-solutions as well as processed ones, because both are added
        // to processedSolutions. Returning here still reaches the finally block and its done call.
        if (processedSolutions.size() >= MAX_PROCESSED_SOLUTIONS) {
          // we have processed enough solutions, return
          return;
        }
        // The InterruptedException leaves run, and findBestSolution passes it on to its caller.
        if (isCancelledMon(prgMon)) {
          throw new InterruptedException();
        }
        // A feasible solution is not expanded further; only its post-processed form is kept.
        if (canHWHandleRequiredResources(currentSol)) {
          final Solution relaxedSubSol = getValidRelaxedSubsolution(currentSol, m_mgr, m_allowHRHOverlaps);
          workProgMon(prgMon, 1);
          m_validSolutions.add(relaxedSubSol);
        } else {
          final List<Solution> subSolutions =
              currentSol.generateSubSolutions(m_avoidedStdCanIds, m_avoidedExtCanIds, m_allowHRHOverlaps);
          for (final Solution subsol : subSolutions) {
            // processedSolutions also acts as the seen-set, so a sub-solution equal to one already
            // queued or processed is never queued again.
            if (!processedSolutions.contains(subsol)) {
              currentSolutions.add(subsol);
              processedSolutions.add(subsol);
              workProgMon(prgMon, 1);
            }
          }
        }
        processedSolutions.add(currentSol);
        workProgMon(prgMon, 1);
        // The head of the queue is always currentSol, so this removes the solution just handled.
        currentSolutions.removeFirst();
        // sort sub solutions by "easiness" criteria
        Collections.sort(currentSolutions, new Comparator<Solution>() {
          @Override
          public int compare(final Solution o1, final Solution o2) {
            // count of required masks
            return o1.getRequiredMaskCount() - o2.getRequiredMaskCount();
          }
        });
        // set this result as next solutions to process
        currentSol = (currentSolutions.size() == 0) ? null : currentSolutions.getFirst();
      } while (currentSol != null);
      // On normal termination the remaining units are reported so the progress bar completes.
      workProgMon(prgMon, MAX_PROCESSED_SOLUTIONS - processedSolutions.size());
    } finally {
      doneProgMon(prgMon);
    }
  }

  private void workProgMon(final IProgressMonitor mon, final int work) {
    if (mon != null) {
      mon.worked(work);
    }
  }

  private void doneProgMon(final IProgressMonitor mon) {
    if (mon != null) {
      mon.done();
    }
  }

  private boolean isCancelledMon(final IProgressMonitor mon) {
    if (mon != null) {
      return mon.isCanceled();
    }
    return false;
  }

  /**
   * 
   * @param sol the feasible solution to post-process
   * @param mgr
   * @param allowHRHOverlaps
   * @return the relaxed and mask-minimized solution if available, otherwise the supplied solution
   */
  private Solution getValidRelaxedSubsolution(final Solution sol, final ResourceManager mgr,
      final boolean allowHRHOverlaps) {
    // Starts as the input, so sol is returned unchanged when neither step below produces anything.
    Solution ret = sol;
    // step 1 for further post processing: reduce mask solutions
    final Solution relaxedSubSol = ret.generateRelaxedSubSolution(mgr.getFreeFilterMasks(),
        mgr.getFreeRxBasicHOHs(), mgr.getFreeRxFullHOHs(),
        allowHRHOverlaps);
    // The relaxed solution replaces sol only when the resources suffice. Step 2 runs on whichever
    // one was chosen, and its result is taken without another resource check.
    if (relaxedSubSol != null) {
      // relaxed subsolution found, choose it if the resources suffice
      if (mgr.canHandleRequiredResources(relaxedSubSol.getRequiredBasicRxHOHs() + relaxedSubSol.getRequiredFullRxHOHs(),
          relaxedSubSol.getRequiredFullRxHOHs(), relaxedSubSol.getRequiredMasks())) {
        ret = relaxedSubSol;
      }
    }
    // step 2 for further post processing: minimize necessary filter masks
    final Solution minimizedFMSolution = ret.minimizeMaskValues(
        mgr.getFreeFilterMasks(), mgr.getFreeRxBasicHOHs(), mgr.getFreeRxFullHOHs(), allowHRHOverlaps);
    if(minimizedFMSolution != null) {
      ret = minimizedFMSolution;
    }
    return ret;
  }

  /**
   * Restores the memento's lock state afterwards whatever happens. A failure inside run, wrapped
   * as InvocationTargetException, adds a no-solution status and returns null. Cancellation
   * propagates as InterruptedException. Otherwise it returns getBestSolution, which is also null
   * when nothing valid was found.
   */
  public Solution findBestSolution(final CanWizard wiz, final boolean useProgressMonitor,
      final APIOperationStatus status, final String ccName) throws InterruptedException {
    // unlock mementos, lock them later
    final boolean areMementosLocked = wiz.getMemento().islocked();
    if (areMementosLocked) {
      wiz.getMemento().unlock();
    }
    try {
      if (useProgressMonitor) {
        // The arguments fork the runnable off the UI thread and make it cancelable; a null parent
        // shell is passed.
        new ProgressMonitorDialog(null).run(true, true, this);
      } else {
        run(null);
      }
    } catch (final InvocationTargetException e) {
      status.addStatus(CanWizardOperationStatus.AUTOASS_NO_RX_HOH_SOLUTION_FOUND(ccName));
      return null;
    } finally {
      if (areMementosLocked) {
        wiz.getMemento().lock();
      }
    }
    return getBestSolution();
  }
}
