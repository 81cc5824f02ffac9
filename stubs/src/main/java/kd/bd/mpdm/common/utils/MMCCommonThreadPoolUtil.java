// Stand-in of the host platform's common thread pool, written from the project's callers.
package kd.bd.mpdm.common.utils;

import kd.bos.unifiedthreadpool.api.ThreadExecutorService;

public class MMCCommonThreadPoolUtil {
    private static final ThreadExecutorService SERVICE = new ThreadExecutorService();

    public static ThreadExecutorService getThreadExecutorService() {
        return SERVICE;
    }

    public enum TaskTypeEnum {
        PMC_TASK("pmc_task");

        private final String taskTypeName;

        TaskTypeEnum(String taskTypeName) {
            this.taskTypeName = taskTypeName;
        }

        public String getTaskTypeName() {
            return taskTypeName;
        }
    }
}
