/*
 * Dispatch loop that keeps every submitted WorkCommand cycling through the pool of
 * WorkThreadManager2. Callers feed three shared lists: pending through submit or reSubmit, removed
 * through remove, and rejected through the pool's reject callback. Each round snapshots and drains
 * these lists, offers commands to the pool, and sorts each one into retry when it is accepted or
 * ready when it is refused. Because queueEvent refuses a command still in flight, a command is
 * offered again about every round once its previous run ends, until it is released or disabled.
 */
package com.wh2007.base.thread.feature;

import com.wh2007.base.thread.widget.ReentrantReadWriteList;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 消息队列及派发
 * 核心逻辑
 * 每次循环都执行
 * 1、获取拒绝队列及删除的任务
 * 2、挂起的任务
 * 3、准备执行队列任务
 * 4、准备再次执行的任务
 * 1.遍历拒绝队列的任务，如果ready不存在，就添加到ready队列
 * 2.遍历ready队列，执行线程未释放的任务
 * 1）、如果删除任务也存在，那么就释放掉任务
 * 2）、否则，如果入队后，将其放到再次执行队列
 * 3）、否则，即入队失败，放到，ready队列，下次循环需要执行
 * 3.遍历再次执行队列，执行线程未释放的任务
 * 1）、如果删除任务也存在，那么就释放掉任务
 * 2）、否则，如果入队后，将其放到再次执行队列
 * 3）、否则，即入队失败，放到，ready队列，下次循环需要执行
 * 4.遍历挂起队列中的任务
 * 1）、如果入队后，将其放到再次执行队列
 * 2）、否则，即入队失败，放到，ready队列，下次循环需要执行
 * 5.重置ready队列，将入队失败的任务添加到ready队列
 * 6.重置retry队列，将再次执行的任务添加到retry队列
 * 7.清空拒绝队列、删除队列、挂起队列
 * 8.休眠2ms
 */
public class WorkDispatchRunnable implements Runnable, WorkHandlerListener {
    /**
     * These three lists are written from other threads and from reject callbacks and drained by
     * the loop; ready, retry and the loop's local lists are touched only on the loop thread.
     */
    private ReentrantReadWriteList<WorkCommand> pending = new ReentrantReadWriteList<>();
    private ReentrantReadWriteList<WorkCommand> removed = new ReentrantReadWriteList<>();
    private ReentrantReadWriteList<WorkCommand> rejected = new ReentrantReadWriteList<>();

    // 待分发的任务，包括被拒绝和入队失败的任务
    private ArrayList<WorkCommand> ready = new ArrayList<>();

    // 已成功入队的任务，下次循环再次分发
    private ArrayList<WorkCommand> retry = new ArrayList<>();

    private volatile boolean alive = true;

    public WorkDispatchRunnable() {
        // Registering here sends refused commands to this instance's rejected list; a later
        // instance replaces it as listener.
        WorkThreadManager2.setWorkHandlerListener(this);
    }


    private void clearQueues() {
        ready.clear();
        ready = null;

        retry.clear();
        retry = null;

        pending.clear();
        pending = null;

        removed.clear();
        removed = null;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void onReject(Runnable command) {
        // 将拒绝的任务添加到拒绝队列中
        if (null == command) return;
        if (command instanceof WorkCommand) {
            WorkCommand c = (WorkCommand) command;
            rejected.add(c);
        }
    }

    /**
     * 退出调度循环，并注销拒绝监听
     */
    public void quit() {
        alive = false;
        WorkThreadManager2.setWorkHandlerListener(null);
    }


    /**
     * 将命令再次提交到挂起队列，并重置为初始状态
     *
     * @param command 待执行命令
     * @return 是否提交成功
     */
    public boolean reSubmit(WorkCommand command) {
        if (null == command) return false;

        // Duplicate resubmits are refused. Taking the command off removed cancels an earlier
        // remove that the loop has not yet consumed.
        if (pending.contains(command)) return false;
        pending.add(command);

        if (removed.contains(command)) {
            removed.remove(command);
        }

        // 重置为初始状态
        command.reset();
        return true;
    }

    /**
     * 将命令标记为释放，不走队列
     *
     * @param command 待释放命令
     */
    public void release(WorkCommand command) {
        if (null == command) return;
        if (command.getState() == WorkCommand.THREAD_STATE_DISABLE) return;
        // Only marks the state; onRelease runs the next time the pool runs the command.
        command.setReleased();
    }

    /**
     * 将命令添加到删除队列，并从挂起队列中移除
     *
     * @param command 待移除命令
     */
    public void remove(WorkCommand command) {
        if (null == command) return;
        if (removed.contains(command)) return;
        removed.add(command);

        if (pending.contains(command)) {
            pending.remove(command);
        }
    }

    @Override
    public void run() {
        ArrayList<WorkCommand> queued = new ArrayList<>();
        ArrayList<WorkCommand> failed = new ArrayList<>();
        ArrayList<WorkCommand> rl_copy = new ArrayList<>();
        ArrayList<WorkCommand> pl_copy = new ArrayList<>();
        ArrayList<WorkCommand> rml_copy = new ArrayList<>();

        while (alive) {
            // 取出拒绝队列中的任务
            rl_copy.addAll(rejected);
            rejected.removeAll(rl_copy);

            // 取出挂起队列中的任务
            pl_copy.addAll(pending);
            pending.removeAll(pl_copy);

            // 取出删除队列中的任务
            rml_copy.addAll(removed);
            removed.removeAll(rml_copy);

            // 被拒绝的任务从再次执行队列中移除，然后添加到准备执行队列中
            for (WorkCommand command : rl_copy) {
                if (null == command) continue;
                // A refused command was counted as queued in the round it was offered, so it moves
                // from retry back to ready to be offered again.
                retry.remove(command);
                if (!ready.contains(command)) ready.add(command);
            }

            // 取出execute执行的任务
            for (Iterator<WorkCommand> iterator = ready.iterator(); iterator.hasNext(); ) {
                final WorkCommand command = iterator.next();
                // 移除将要执行的任务
                iterator.remove();
                if (null == command) continue;
                // 已禁用的任务不再分发
                if (command.getState() == WorkCommand.THREAD_STATE_DISABLE) continue;
                // 准备执行队列中的任务，在删除队列中找到，说明需要释放掉，执行资源释放
                if (rml_copy.contains(command)) {
                    rml_copy.remove(command);
                    command.setReleased();
                    continue;
                }

                // 从挂起队列中移除，避免重复分发
                pl_copy.remove(command);

                // queueEvent returns false while the command is still running from an earlier
                // offer, because the pool sets it enabled again only in afterExecute; such
                // commands go to ready.
                if (WorkThreadManager2.queueEvent(command)) {
                    // 任务提交成功，那么添加到queued队列的头结点
                    queued.add(0, command);
                } else {
                    // 任务提交失败，那么将其添加到failed队列的头结点
                    failed.add(0, command);
                }
            }

            // 将再次要被执行的任务重新分配执行
            for (Iterator<WorkCommand> iterator = retry.iterator(); iterator.hasNext(); ) {
                WorkCommand command = iterator.next();
                // 移除将要执行的任务
                iterator.remove();
                if (null == command) continue;
                // 已禁用的任务不再分发
                if (command.getState() == WorkCommand.THREAD_STATE_DISABLE) continue;
                // 准备执行队列中的任务，在删除队列中找到，说明需要释放掉，执行资源释放
                if (rml_copy.contains(command)) {
                    rml_copy.remove(command);
                    command.setReleased();
                    continue;
                }

                // 从挂起队列中移除，避免重复分发
                pl_copy.remove(command);

                if (WorkThreadManager2.queueEvent(command)) {
                    // 任务提交成功，那么添加到queued队列的头结点
                    queued.add(0, command);
                } else {
                    // 任务提交失败，那么将其添加到failed队列的头结点
                    failed.add(0, command);
                }
            }

            //将挂起队列中的任务提交到执行队列中
            for (WorkCommand command : pl_copy) {
                if (null == command) continue;
                if (WorkThreadManager2.queueEvent(command)) {
                    queued.add(0, command);
                } else {
                    failed.add(0, command);
                }
            }

            // 重置执行队列,放到ready队列中
            ready.clear();
            // Example: submit(c) puts c in pending. Round 1 offers it and it lands in retry. Round
            // 2 finds it still running, so it moves to ready. Once it finishes, the next offer
            // succeeds.
            ready.addAll(failed);

            // 重置再次执行队列
            retry.clear();
            retry.addAll(queued);

            // 清除挂起队列
            pl_copy.clear();

            // 清除删除队列
            rml_copy.clear();

            // 清空失败任务
            failed.clear();

            queued.clear();
            rl_copy.clear();
            // delay one cycle to save CPU resources
            ThreadUtil.delay(2);
        }

        clearQueues();
    }

    public boolean submit(WorkCommand command) {
        if (null == command) return false;
        // Disabled commands are refused, since they have already run onRelease.
        if (command.getState() == WorkCommand.THREAD_STATE_DISABLE) return false;

        if (pending.contains(command)) return false;
        pending.add(command);

        if (removed.contains(command)) {
            removed.remove(command);
        }
        return true;
    }
}
