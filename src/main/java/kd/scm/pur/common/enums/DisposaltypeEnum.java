/*
 * Defines three claim disposal types, each pairing a localized label with a code from 1 to 3, and
 * maps codes back to constants and labels.
 */
package kd.scm.pur.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum DisposaltypeEnum {

	Disposaltype1(getDisposaltype1(), "1"), Disposaltype2(getDisposaltype2(), "2"), Disposaltype3(getDisposaltype3(), "3");

	private String name;
	private String val;

	DisposaltypeEnum(final String name, final String val) {
		this.name = name;
		this.val = val;
	}

	private static String getDisposaltype1() {
		return ResManager.loadKDString("变更索赔", "DisposaltypeEnum_0", "scm-pur-common");
	}

	private static String getDisposaltype2() {
		return ResManager.loadKDString("取消索赔", "DisposaltypeEnum_1", "scm-pur-common");
	}

	private static String getDisposaltype3() {
		return ResManager.loadKDString("不处理", "DisposaltypeEnum_2", "scm-pur-common");
	}

	/**
	 * Unknown codes fall back to Disposaltype1 rather than null, and a null code throws because
	 * equals is called on it.
	 */
	public static DisposaltypeEnum fromVal(final String val) {
		for (final DisposaltypeEnum status : DisposaltypeEnum.values()) {
			if (val.equals(status.getVal())) {
				return status;
			}
		}
		return DisposaltypeEnum.Disposaltype1;
	}

	/**
	 * Looks the label up again on each call instead of using the stored name, which toString uses.
	 * An unknown code yields an empty string and a null code throws.
	 */
	public String getName(final String val) {
		String name = "";
		switch (val) {
		case "1":
			name = DisposaltypeEnum.getDisposaltype1();
			break;
		case "2":
			name = DisposaltypeEnum.getDisposaltype2();
			break;
		case "3":
			name = DisposaltypeEnum.getDisposaltype3();
			break;
		default:
			break;
		}
		return name;
	}

	public String getName() {
		return this.getName(this.val);
	}

	public String getVal() {
		return this.val;
	}

	@Override
	public String toString() {
		return this.name + ':' + this.val;
	}

}
