/*
 * Steps past one opcode in a BitReader. Codes 0–1 consume 1 operand bit, 2–7 consume 4, 8 consumes
 * 8, 10–11 consume 16, 12–13 consume 32 and 14–15 consume 64, each returning 1. Code 9 returns
 * whatever the owner's readParams gives.
 */
package unnamed;

public class OpcodeReader {
	private OpcodeHandler owner;

	public OpcodeReader(OpcodeHandler owner) {
		this.owner = owner;
	}

	/**
	 * Reads a 4-bit opcode and skips its operand bits; opcode 9 is passed to
	 * the owner.
	 */
	public int readOpcode(BitReader in) {
		switch (in.readBits(4)) {
			case 0 :
				in.readBits(1);
				return 1;

			case 1 :
				in.readBits(1);
				return 1;

			case 2 :
				in.readBits(4);
				return 1;

			case 3 :
				in.readBits(4);
				return 1;

			case 4 :
				in.readBits(4);
				return 1;

			case 5 :
				in.readBits(4);
				return 1;

			case 6 :
				in.readBits(4);
				return 1;

			case 7 :
				in.readBits(4);
				return 1;

			case 8 :
				in.readBits(8);
				return 1;

			case 9 :
				return owner.readParams(in);

			case 10 :
				in.readBits(16);
				return 1;

			case 11 :
				in.readBits(16);
				return 1;

			case 12 :
				in.readBits(32);
				return 1;

			case 13 :
				in.readBits(32);
				return 1;

			case 14 :
				in.readBits(64);
				return 1;

			case 15 :
				in.readBits(64);
				return 1;
		}

		return 1;
	}
	/**
	 * Reads nothing from the reader and always returns 1.
	 */
	public int skipOpcode(BitReader in) {
		return 1;
	}
}
