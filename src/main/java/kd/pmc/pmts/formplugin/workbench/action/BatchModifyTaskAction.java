/*
 * Declares a class with no fields or methods, so it carries no behavior.
 */
package kd.pmc.pmts.formplugin.workbench.action;

public class BatchModifyTaskAction {
    }
