/*
 * Checks the C header parser Struc against a fixture header. main must print each struct name,
 * then one type|name|note line per member, then a blank line. parseStructSize must map each struct
 * name to type|name|bit-width entries.
 */
package EvteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 结构体头文件解析测试
 */
public class StrucTest {
	static final String HEADER = "src/test/resources/ctrltab.h";

	@Test
	public void mainDumpsEachStructWithNotes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Captures standard output as UTF-8 so the Chinese notes compare exactly; the finally
		// block restores it even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Struc.main(new String[] {HEADER});
		} finally {
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("SYS_CTRL_TAB\nunsigned int|head|帧头;\nint|iMode|模式;\nshort|sLevel[4]|电平;\nfloat|fGain|增益;\n"
				+ "char|name[4]|名称;\ndouble|dFreq|频率;\nlong long|llCount|计数;\n\n"));
		assertTrue(text, text.contains("struct DSP_STATE\nshort*|pData|数据指针;\nunsigned int|bReady|就绪;\n\n"));
	}

	@Test
	public void parseStructSizeGivesBitsAndBitFields() {
		Map<String, List<String>> structs = new HashMap<>();
		Struc.parseStructSize(HEADER, structs);
		assertEquals(Arrays.asList("unsigned int|head|32", "int|iMode|32", "short|sLevel[4]|16", "float|fGain|32", "char|name[4]|8",
				"double|dFreq|64", "long long|llCount|64"), structs.get("SYS_CTRL_TAB"));
		// bReady expects 3 rather than 32, so a bit-field width replaces the type size; the
		// pointer counts as 32 bits, and an array like sLevel[4] gives its element width, 16.
		assertEquals(Arrays.asList("short*|pData|32", "unsigned int|bReady|3"), structs.get("struct DSP_STATE"));

		Map<String, List<String>> missing = new HashMap<>();
		// A header that does not exist leaves the map empty instead of throwing.
		Struc.parseStructSize("no-such.h", missing);
		assertTrue(missing.isEmpty());
	}
}
