/*
 * Defines three problem feedback types, each with a localized description and a one-letter code C,
 * D or E, and resolves the description from a code.
 */
package kd.scm.pur.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ProblemTypeEnum {

	CONFIRMED(getConfirmed(), "C"), PENDINGREFEEDBACK(getPendingRefeedback(), "D"), ICAPCACONFIRMED(getICAPCAConfirmed(), "E");

	private String value;
	private String desc;

	/**
	 * The description comes first and the code second, the reverse of the field order.
	 */
	ProblemTypeEnum(final String desc, final String value) {
		this.value = value;
		this.desc = desc;
	}

	private static String getConfirmed() {
		return ResManager.loadKDString("确认", "ProblemTypeEnum_1", "scm-pur-common");
	}

	private static String getPendingRefeedback() {
		return ResManager.loadKDString("打回", "ProblemTypeEnum_2", "scm-pur-common");
	}

	private static String getICAPCAConfirmed() {
		return ResManager.loadKDString("ICA和PCA确认", "ProblemTypeEnum_3", "scm-pur-common");
	}

	/**
	 * The instance's own value is ignored here. An unknown code returns an empty string and a null
	 * code throws in the switch.
	 */
	public String getDesc(final String val) {
		String name = "";
		switch (val) {
		case "C":
			name = ProblemTypeEnum.getConfirmed();
			break;
		case "D":
			name = ProblemTypeEnum.getPendingRefeedback();
			break;
		case "E":
			name = ProblemTypeEnum.getICAPCAConfirmed();
			break;
		default:
			break;
		}
		return name;
	}

	public String getDesc() {
		return this.getDesc(this.value);
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.desc + ':' + this.value;
	}

}
