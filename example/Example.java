import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import com.gartedex.application.utils.PropertyHelper;
import com.gartedex.application.utils.PropertyHelperException;

/**
 * <p>Description: Example of the PropertyHelper. Loads the properties file given as </p>
 * the first argument for the tier given with -Dapplication.tier and prints the
 * resolved key/value pairs, sorted by key.
 */
public final class Example {

    public static void main(String[] args) {

        String fileName = (args.length > 0) ? args[0] : null;
        try {
            PropertyHelper helper = new PropertyHelper(fileName);
            Map<Object, Object> sorted = new TreeMap<Object, Object>(helper.getProperties());
            Iterator<Map.Entry<Object, Object>> entries = sorted.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Object, Object> entry = entries.next();
                System.out.println(entry.getKey() + " = " + entry.getValue());
            }
        } catch (PropertyHelperException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
