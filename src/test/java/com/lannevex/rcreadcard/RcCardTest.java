package com.lannevex.rcreadcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Residence-permit card commands and reply parsers, on the sample replies of RcCard.main. */
public class RcCardTest {

	@Test
	public void decodesCardReplies() {
		assertEquals("cardNo=330604161100000007|cardType=05|cardVersion=V1.0|issueAuthority=绍兴市上虞区公安局|issueData=20160617|serviceNumber=0575-81282666|",
				RcCard.analyseEF05Data("3333303630343136313130303030303030370556312E3000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC9DCD0CBCAD0C9CFD3DDC7F8B9ABB0B2BED60000000000000000000000000000000000000000000020160617303537352D38313238323636360000000000000000000000000000000000"));
		assertEquals("name=文廷超|sex=男|nation=苗族|birthAddressArea=重庆市彭水自治县|idNumber=513525196807300798|birthDate=19680730|politicalStatus=05|education=70|maritalStatus=20|militaryService=FF|technicalGrade=FF|",
				RcCard.analyseEF06Data("CEC4CDA2B3AC0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000106D6D8C7ECCAD0C5EDCBAED7D4D6CECFD80000000000000000000000000000000000000000000000000000000000000000000035313335323531393638303733303037393819680730057020FFFF"));
		assertEquals("livingTypeCode=29|livingMatterCode=01|occupationCode=22|expiringDate=FFFFFFFF|visaDate=FFFFFFFF|contactInfo=FF|policeStationName=莘塍派出所|",
				RcCard.analyseEF08Data("290122FFFFFFFFFFFFFFFF464600000000000000000000000000000000000000000000000000000000DDB7EBF3C5C9B3F6CBF9000000000000000000000000000000000000000000000000000000000000"));
		// odd count of one-byte characters: no trailing NUL
		String address = "3533BAC5343031CAD2" + new String(new char[282]).replace('\0', '0');
		assertEquals("53号401室", RcCard.analyseBirthAddressDetail(address));
		assertEquals("53号401室", RcCard.analysereadLivingAddress(address));
		assertEquals("莘塍派出所", RcCard.analyseServicePlaceName("DDB7EBF3C5C9B3F6CBF90000"));
		assertEquals("A1", RcCard.analyseServicePlaceAddress("4131000000"));
	}

	@Test
	public void buildsCommands() {
		assertEquals("00A4040010A0000005330000FF86FFFF0200000088", RcCard.selectMFFile());
		assertEquals("00A404000EA000000533C000FF86000000000A", RcCard.selectRcAPPFile());
		assertEquals("00A4000002EF05|00B000007E|00A4000002EF06|00B000008B|00B0008B96|0084000008|00880000081234567812345678",
				String.join("|", RcCard.selectEF05File(), RcCard.readEF05File(), RcCard.selectEF06File(), RcCard.readEF06Data(),
						RcCard.readBirthAddressDetail(), RcCard.getCardRandom(), RcCard.insideAuthToCard()));
		assertEquals("00A4000002EF08|00B0000064|00B0006496|00B000FA96|00B0019051",
				String.join("|", RcCard.selectEF08File(), RcCard.readServicePlaceName(), RcCard.readServicePlaceAddress(),
						RcCard.readLivingAddress(), RcCard.readEF08Data()));
	}

	@Test
	public void keyedCommandsFailWithRedactedTransportKeys() throws Exception {
		String dark = "3383B24DA42BA7786ACD5802D5484822";
		try {
			RcCard.authCard("01", dark, "B24F17C52C98A789");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			RcCard.visaLivingAddress("53号401室", "250464733E0D2C4F", "1", dark);
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			RcCard.insideAuthToDevice("10", dark);
			fail();
		} catch (ArithmeticException expected) {
		}
	}
}
