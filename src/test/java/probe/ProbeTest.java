package probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void res() {
    assertEquals("LongChat", RuntimeEnvironment.getApplication().getString(com.legocity.longchat.R.string.AppName));
    new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
  }
}
