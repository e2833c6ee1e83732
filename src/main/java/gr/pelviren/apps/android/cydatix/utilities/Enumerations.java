/*
 * Groups enums that tie each constant to an integer code held in a value field set by its
 * constructor. CategoryTypeID, ChainCaseID, AttrGroupID and SortingID expose the code through
 * getValue and setValue, and VisitScreenRanking and SortingID also make the field public. Because
 * each constant is a single shared instance, changing value alters it for every user of that
 * constant.
 */
package gr.pelviren.apps.android.cydatix.utilities;

public class Enumerations {

	public enum VisitScreenRanking {
		HOME_SCREEN(5),
		RESULTS_LIST(1),
		DETAILS_PAGE_TOP_CAT(2),
		/**
		 * Shares code 1 with RESULTS_LIST, so a value does not identify a single constant here.
		 */
		DETAILS_PAGE_SECOND_CAT(1),
		DETAILS_PAGE(4);
		
		public int value;
		
		private VisitScreenRanking(int value){
			this.value = value;
		}
	}
	
public enum GroupRanking {
		
		CONTACT_INFO(1),
		ACCESS_BY(2),
		LEARN_MORE(3),
		READ_MORE(4),
		SEE_MORE(5);
	
	
	private int value;
	
	GroupRanking (int value){
		this.value = value;
	}

}

public enum CategoryTypeID {
	/**
	 * -1 sits outside the positive codes that the other categories use.
	 */
	DEFAULT(-1),
	ACCOMMODATION(43),
	ATTRACTIONS(44),
	SHOPPING(45),
	FOOD(4),
	INFORMATION(51),
	THINGS_TO_DO(52),
	BEAUTY(53),
	NIGHTLIFE(54),
	TRIPS(55),
	BEACHES(160),
	GAY_LIFE(163),
	GASTRONOMY(204),
	MOUNTAIN(246),
	SMART_TIPS(264);
	
	private int value;
	
	private CategoryTypeID(int value){
		this.value=value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Reassigns the code on the shared constant, so every later getValue call for it sees the new
	 * number.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	
	
	
}

public enum ChainCaseID {
	
	CriteriaON(1),
	CriteriaOFF(2);
	
	private int value;
	
	ChainCaseID(int value){
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	

	


}

public enum LinkType {


    /**
     * Codes run from 1 to 10 in declaration order, so each value equals ordinal() + 1.
     */
    MAP	     
    (1),URL(2),EMAIL(3),INNER_IMAGE(4),PHONE(5),INNER_TEXT(6),INNER_ENTITY_LIST(7),INNER_ENTITY(8),VIDEO(9),NONE(10);

    


	private int value;
	
	private LinkType(int value){
		this.value=value;
	}
}

public enum AttrGroupID {
	
		DescriptionGroup(1),
		VideoGroup(2),
		ContactInfoGroup(3),
		EditorialGroup(4),
		AccessByGroup(5),
		LearnMoreGroup(6),
		UsefulTipsGroup(7),
		ReadMoreGroup(8),
		SeeMoreGroup(9),
		ChainLinkForParent(10),
		ChainChildrenGroup(11);

		private int value;		    
		    
		private AttrGroupID(int value){

			this.value = value;

		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

}

public enum TemplateID {
	
	GALLERY_MODULE(1),
	SEASONALITY(2),
	SECTION(3),
	SINGLE_ROW(4),
	DOUBLE_ROW(5),
	MAP(6),
	ENTITY(7),
	IMAGE(8),
	VIDEO(9),
	SINGLE_OPTION_LINK(10),
	LIST_END(11);
	
	private int value;

	
	private TemplateID(int value){
		this.value=value;
	}
}

public enum SortingID {
	
	Alphabetically(1),
	Nearest(2),
	Recommended(3),
	Favorites(4);
	
	
	public int value;
	
	private SortingID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
}



}
