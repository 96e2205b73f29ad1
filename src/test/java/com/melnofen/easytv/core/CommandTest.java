/*
 * Checks how Command.parseCommand turns a text line into a Command: a dotted class-and-method
 * name, then a bracketed list of values, parsed with the test application context. Lines are
 * either written by hand or made by serializing a Command in the Simple format and parsing that
 * text back.
 */
package com.melnofen.easytv.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: how a command from the box names the static method that it runs. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	Context context = RuntimeEnvironment.getApplication();

	Command parse(String line) throws Exception {
		return Command.parseCommand(line, context);
	}

	@Test
	public void theOverloadIsChosenByCountAndEachValueConvertedToItsType() throws Exception {
		// A round trip: the string with embedded quotes checks that Simple-format text keeps them
		// intact through parsing.
		Command three = parse(new Command("core.Hello.say", 1, 2.5f, "a \"b\" c").toString(Command.Format.Simple));
		assertArrayEquals(new Object[] { 1, 2.5f, "a \"b\" c" }, three.paramObjs);
		assertEquals(0, parse("core.Hello.say []").paramObjs.length);
		assertArrayEquals(new Object[] { true }, parse("core.Hello.say [true]").paramObjs);
		// This passes only if running the parsed call throws nothing.
		parse("core.Hello.say [false]").execute();
	}

	@Test
	public void aByteArrayParameterIsMarkedForConnectionToRead() throws Exception {
		Command bytes = parse(new Command("core.Hello.say", new byte[] { 1 }, 1.5f).toString(Command.Format.Simple));
		// The bytes themselves are not in paramObjs; byte[].class holds their slot instead.
		assertArrayEquals(new Object[] { byte[].class, 1.5f }, bytes.paramObjs);
	}

	@Test
	public void aNameThatResolvesToNothingGivesNull() throws Exception {
		assertNull(parse("core.Nobody.say []"));
		assertNull(parse("core.Hello.shout []"));
		assertNull(parse("core.Hello.say [1,2,3,4]"));
		assertNull(parse("core.KRemoteClient.moveMouse [1,2]"));
	}
}
