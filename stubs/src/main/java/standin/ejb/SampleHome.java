package standin.ejb;

/** STAND-IN: home of the sample session bean "standin.ejb.Sample" (see SampleContextFactory) */
public class SampleHome {
	public SampleRemote create() {
		return new SampleRemote();
	}
}
