package com.valtarex.packet.avsp;

/**
 * Test pattern request with a single byte argument.
 */
public class TestPatternMessage extends SetByteMessage {

    public TestPatternMessage(byte av) {
        // Type 775, with a single byte argument.
        super(775, "TestPattern", av);
    }

    
}
