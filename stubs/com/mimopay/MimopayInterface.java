// Stand-in for the Mimopay payment SDK's callback interface (the SDK is not served by any registry).
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
    void onReturn(String info, ArrayList<String> params);
}
