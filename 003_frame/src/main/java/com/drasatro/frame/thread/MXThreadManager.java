/*
 * Owns process-wide executors: a cached pool, a fixed pool sized from the processor count, a
 * scheduled pool, and single-thread pools created on demand by name. initialize must run before
 * scheduling, because the schedule methods dereference schedulePool, while executeCached and
 * executeFixed simply drop the task until then. Named schedule calls record their futures in
 * futureMap so they can be cancelled by name, and release cancels those, shuts every pool down and
 * resets the three shared fields so a later initialize builds fresh pools.
 */
package com.drasatro.frame.thread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理类<br>
 * 有cachedPool、fixedPool、以及单独命名的线程池可用。
 *
 */
public class MXThreadManager
{

	public static ExecutorService cachedPool;//名称为cached-不变
	public static ExecutorService fixedPool;//名称为fixed-不变
	public static ScheduledExecutorService schedulePool = null;//名称为schedule-不变

	public static final String single = "single-";
	/**
	 * Keys are the full thread names; executeSingle, findSingleService and containSingleService
	 * add the "single-" prefix, while createNewSinglePool, isShutDownSinglePool and
	 * shutDownSinglePool(String) use the name exactly as given.
	 */
	private static ConcurrentHashMap<String , ExecutorService> singlePoolMap = new ConcurrentHashMap<String , ExecutorService>();//名称为single-后可变

	/**
	 * Only futures from schedule calls given a task name are stored here, one per name.
	 */
	private static ConcurrentHashMap<String , ScheduledFuture<?>> futureMap = new ConcurrentHashMap<String , ScheduledFuture<?>>();

	/**
	 * The fixed pool gets processors times threadsPerProcessor threads, e.g. 2 on 4 cores gives 8;
	 * scheduleCoreSize is the scheduled pool's core size. Only the first call after startup or
	 * release creates pools; later calls ignore the arguments.
	 */
	public static void initialize(int threadsPerProcessor, int scheduleCoreSize)
	{
		// cachedPool stands for all three pools, since they are created and cleared together.
		if (cachedPool == null)
		{
			cachedPool = Executors.newCachedThreadPool(new ThreadFactory()
			{
				private final String name = "cached-thread-";
				private int count = 1;

				@Override
				public Thread newThread(Runnable r)
				{
					// Thread names are the prefix plus a counter, e.g. cached-thread-1,
					// cached-thread-2.
					return new Thread(r, name + (count++));
				}
			});
			fixedPool = Executors.newFixedThreadPool(
					Runtime.getRuntime().availableProcessors() * threadsPerProcessor,
					new ThreadFactory()
					{
						private final String name = "fixed-thread-";
						private int count = 1;

						@Override
						public Thread newThread(Runnable r)
						{
							return new Thread(r, name + (count++));
						}
					});
			schedulePool = Executors.newScheduledThreadPool(scheduleCoreSize,
					new ThreadFactory()
					{
						private final String name = "schedule-thread-";
						private int count = 1;

						@Override
						public Thread newThread(Runnable r)
						{
							return new Thread(r, name + (count++));
						}
					});
		}
	}

	//初始化默认线程池
	public static void initialize()
	{
		// Two threads per processor and two scheduled core threads.
		initialize(2, 2);
	}

	public static synchronized void release()
	{
		if (cachedPool != null)
		{
			if (!futureMap.isEmpty())
			{
				for (ScheduledFuture<?> future : futureMap.values())
				{
					// true interrupts tasks already running, not just later runs.
					future.cancel(true);
				}
				futureMap.clear();
			}
			cachedPool.shutdown();
			fixedPool.shutdown();
			schedulePool.shutdown();
			// Single pools are shut down too, so release stops every pool this class made.
			shutDownSinglePool();
			// Nulling the fields lets initialize create new pools and makes executeCached and
			// executeFixed ignore tasks meanwhile.
			cachedPool = null;
			fixedPool = null;
			schedulePool = null;
		}
	}

	/**
	 * 创建线程池
	 * @param name 名称：${single}${userDefineName}
	 */
	public static ExecutorService createNewSinglePool(final String name)
	{
		ExecutorService sp = Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				// All threads of this pool get the same name, without a counter.
				return new Thread(r, name);
			}
		});
		// Callers pass the full key, e.g. "single-log", or findSingleService will not find the
		// pool.
		singlePoolMap.put(name, sp);
		return sp;
	}

	/**
	 * @see MXThreadManager#single
	 */
	public static ExecutorService findSingleService(String name)
	{
		return singlePoolMap.get(single + name);
	}
	/**
	 * {@link MXThreadManager#findSingleService MXThreadManager#findSingleService}
	 */
	public static boolean containSingleService(String name)
	{
		return singlePoolMap.containsKey(single + name);
	}

	public static void executeCached(Runnable command)
	{
		if (cachedPool != null)
		{
			cachedPool.execute(command);
		}

	}
	public static void executeFixed(Runnable command)
	{
		if (fixedPool != null)
		{
			fixedPool.execute(command);
		}
	}
	/**
	 * 名称：${single}${userDefineName}
	 * @see #single
	 */
	public static synchronized void executeSingle(String name, Runnable command)
	{
		// For example, name "io" becomes the key and thread name "single-io".
		name = MXThreadManager.single + name;
		if (singlePoolMap != null)
		{
			ExecutorService sp = null;
			// Synchronized so two callers with a new name create only one pool between them.
			if (singlePoolMap.containsKey(name))
			{
				sp = singlePoolMap.get(name);
			}
			else
			{
				sp = MXThreadManager.createNewSinglePool(name);
			}
			sp.execute(command);
		}
	}

	public static void executeSingle(Runnable command)
	{
		// Runs on the shared pool "single-default", so these commands execute one at a time in
		// submission order.
		executeSingle("default", command);
	}

	/**
	 * @param period 间隔
	 */
	public static ScheduledFuture<?> scheduleAtFixedRate(long period,
			Runnable command)
	{
		// Starts at once with no delay; period is in milliseconds, and a run that takes longer
		// than the period delays the next rather than overlapping.
		return schedulePool.scheduleAtFixedRate(command, 0,
				period, TimeUnit.MILLISECONDS);
	}
	public static ScheduledFuture<?> scheduleAtFixedRate(long period,
			Runnable command, TimeUnit unit)
	{
		return schedulePool.scheduleAtFixedRate(command, 0,
				period, unit);
	}
	/**
	 * @see MXThreadManager#scheduleAtFixedRate MXThreadManager#scheduleAtFixedRate
	 */
	public static ScheduledFuture<?> scheduleAtFixedRate(long period,
			Runnable command, String taskCode)
	{
		ScheduledFuture<?> future = schedulePool.scheduleAtFixedRate(command, 0,
				period, TimeUnit.MILLISECONDS);
		// A task already stored under taskCode is replaced in futureMap only; cancel it first, as
		// the CancelOld variants do, to stop it.
		futureMap.put(taskCode, future);
		return future;
	}
	public static ScheduledFuture<?> scheduleAtFixedRate(long delay,
			long period, Runnable command, String taskCode)
	{
		ScheduledFuture<?> future = schedulePool.scheduleAtFixedRate(command,
				delay, period, TimeUnit.MILLISECONDS);
		futureMap.put(taskCode, future);
		return future;
	}

	/**
	 * 命令执行完成才开始下一次延迟<br>
	 * @param period 间隔
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelay(long period,
			Runnable command)
	{
		return schedulePool
				.scheduleWithFixedDelay(command, 0, period, TimeUnit.MILLISECONDS);
	}
	public static ScheduledFuture<?> scheduleWithFixedDelay(long delay,
			long period, Runnable command)
	{
		return schedulePool.scheduleWithFixedDelay(command,
				delay, period, TimeUnit.MILLISECONDS);
	}
	public static ScheduledFuture<?> scheduleWithFixedDelay(long period,
			Runnable command, TimeUnit unit)
	{
		return schedulePool.scheduleWithFixedDelay(command,
				0, period, unit);
	}

	/**
	 * @see MXThreadManager#scheduleWithFixedDelay(long, Runnable) MXThreadManager#scheduleWithFixedDelay
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelay(long period,
			Runnable command, String taskName)
	{
		ScheduledFuture<?> future = schedulePool
				.scheduleWithFixedDelay(command, 0, period, TimeUnit.MILLISECONDS);
		futureMap.put(taskName, future);
		return future;
	}

	/**
	 * @see MXThreadManager#scheduleWithFixedDelay(long, Runnable) MXThreadManager#scheduleWithFixedDelay
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelay(long delay,
			long period, Runnable command, String taskName)
	{
		ScheduledFuture<?> future = schedulePool.scheduleWithFixedDelay(command,
				delay, period, TimeUnit.MILLISECONDS);
		futureMap.put(taskName, future);
		return future;
	}

	/**
	 * @see MXThreadManager#scheduleWithFixedDelay(long, Runnable) MXThreadManager#scheduleWithFixedDelay
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelayCancelOld(
			long period, Runnable command, String taskName)
	{
		// Cancelling first keeps at most one tracked task under this name.
		cancelScheduledTask(taskName);
		return scheduleWithFixedDelay(period, command, taskName);
	}

	/**
	 * 如果之前不存在可用的scheduled将根据传入的参数创建一个<br>
	 * @see MXThreadManager#scheduleWithFixedDelay(long, Runnable) MXThreadManager#scheduleWithFixedDelay
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelayCancelCreate(
			long period, Runnable command, String taskName)
	{
		// An existing task of that name is left running and null is returned, so callers must
		// expect null.
		if (hasScheduledTask(taskName))
		{
			return null;
		}
		else
		{
			return scheduleWithFixedDelay(period, command, taskName);
		}
	}

	/**
	 * @see MXThreadManager#scheduleWithFixedDelay(long, Runnable) MXThreadManager#scheduleWithFixedDelay
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelayCancelOld(
			long initialDelay, long period, Runnable command, String taskName)
	{
		cancelScheduledTask(taskName);
		return scheduleWithFixedDelay(initialDelay, period, command, taskName);
	}

	public static void cancelScheduledTask(String taskName)
	{
		ScheduledFuture<?> future = futureMap.get(taskName);
		if (future != null)
		{
			// Cancelled with interruption and then forgotten, so hasScheduledTask turns false.
			future.cancel(true);
			futureMap.remove(taskName);
		}
	}
	public static boolean hasScheduledTask(String taskName)
	{
		// True until the task is cancelled here or by release, even after it stops by itself, e.g.
		// after throwing.
		return futureMap.containsKey(taskName);
	}

	public static boolean isShutDownSinglePool(String poolName)
	{
		ExecutorService es = singlePoolMap.get(poolName);
		// An unknown name counts as shut down; poolName is the full key such as "single-io".
		return es == null ? true : es.isShutdown();
	}
	public static synchronized void shutDownSinglePool(String poolName)
	{
		if (singlePoolMap.containsKey(poolName))
		{
			// Shutdown lets queued commands finish; only new submissions are refused.
			singlePoolMap.get(poolName).shutdown();
			singlePoolMap.remove(poolName);
		}
	}

	public static synchronized void shutDownSinglePool()
	{
		if (!singlePoolMap.isEmpty())
		{
			for (ExecutorService e : singlePoolMap.values())
			{
				e.shutdown();
			}
			singlePoolMap.clear();
		}
	}
}
