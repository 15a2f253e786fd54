/*
 * Checks that each R reference written in the app's main sources resolves in the packed resources.
 * usedIds scans every .java file under src/main/java except R.java with a regex and collects
 * type.name pairs. The test then loads each field from the matching nested R class by reflection
 * and compares it with what Resources reports for that id. Styleable arrays are checked entry by
 * entry against their index fields.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	// Every R.type.name that the code uses is a packed resource of that type and name, at its id in R.java.
	@Test
	public void everyUsedRIdResolves() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		TreeSet<String> used = usedIds();
		// Requiring more than 30 references guards against a scan that matched almost nothing,
		// which would let the loop below pass without checking anything.
		assertTrue(used.toString(), used.size() > 30);
		for (String ref : used) {
			String[] part = ref.split("\\.");
			// R$type is the nested class, so R.id.layout becomes the field layout of
			// flps.shiwanmao.cn.R$id. A reference with no such field fails here with
			// NoSuchFieldException.
			Object value = Class.forName("flps.shiwanmao.cn.R$" + part[0]).getField(part[1]).get(null);
			if (value instanceof int[]) {
				int[] attrs = (int[]) value;
				for (int i = 0; i < attrs.length; i++) {
					assertEquals(ref, "attr", res.getResourceTypeName(attrs[i]));
					// Element i of a styleable array must be an attr whose index constant, named
					// array_attrName, equals i; for example, the second attr of array X must have
					// X_attrName == 1.
					assertEquals(ref, i, R.styleable.class.getField(part[1] + "_" + res.getResourceEntryName(attrs[i])).getInt(null));
				}
			} else if (!part[0].equals("styleable")) {
				assertEquals(ref, part[0], res.getResourceTypeName((Integer) value));
				assertEquals(ref, part[1], res.getResourceEntryName((Integer) value));
			}
		}
	}

	private static TreeSet<String> usedIds() throws IOException {
		// The lookbehind rejects a preceding word character or dot, so android.R.id.x and myR.id.x
		// are not counted. Only the two segments after R are captured.
		Pattern r = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		TreeSet<String> used = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			List<Path> sources = files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
			for (Path source : sources) {
				Matcher m = r.matcher(new String(Files.readAllBytes(source), "UTF-8"));
				while (m.find()) {
					used.add(m.group(1) + "." + m.group(2));
				}
			}
		}
		return used;
	}
}
