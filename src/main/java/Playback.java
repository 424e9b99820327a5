/**
 * Declares start, pause, release, a playing check and advancing by microseconds.
 */
public interface Playback {
  public void start();
  public void pause();
  public int advance(long micros);
  public void release();
  public boolean isPlaying();
}
