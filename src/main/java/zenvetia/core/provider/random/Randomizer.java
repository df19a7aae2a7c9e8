package zenvetia.core.provider.random;

/**
 * A thread that runs for a short, scheduler-dependent time: it yields limit times and ends.
 * RandomUtil.genSeed counts its own yields while this thread is alive.
 */
public class Randomizer extends Thread
{
	private final int limit;

	public Randomizer(int limit)
	{
		this.limit = limit;
		setDaemon(true);
	}

	public void run()
	{
		for(int i = 0; i < limit; i++)
			Thread.yield();
	}
}
