package com.velledex.aseandcb.Utils;

public interface AdcbConstants {

    // Malaysian price points in sen, as MalaysiaDetect labels them (RM 0.50 to RM 100)
    String[] DigiPricePoints = {"50", "100", "200", "300", "400", "500", "600", "700", "800", "900",
            "1000", "2000", "3000", "4000", "5000", "10000"};

    /**
     * The same sen price points as Digi; Maxis.priceLabel shows 1000 as RM 10.0.
     */
    String[] MaxisPricePoints = {"50", "100", "200", "300", "400", "500", "600", "700", "800", "900",
            "1000", "2000", "3000", "4000", "5000", "10000"};

    /**
     * The same sen price points as Digi and Maxis.
     */
    String[] UmobilePricePoints = {"50", "100", "200", "300", "400", "500", "600", "700", "800", "900",
            "1000", "2000", "3000", "4000", "5000", "10000"};

    // TuneTalk price points in sen, as TuneDCB labels them (RM 0.10 to RM 50)
    String[] TuneTalkPricePoints = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100",
            "150", "200", "250", "300", "350", "400", "450", "500", "550", "600", "650", "700",
            "750", "800", "850", "900", "950", "1000", "1500", "2000", "3000", "4000", "5000"};

    // AIS price points in whole baht, before the 7% tax
    String[] AISPricePoints = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100",
            "150", "200", "300", "500"};
}
