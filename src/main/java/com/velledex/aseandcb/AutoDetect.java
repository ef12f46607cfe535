/*
 * Picks a mobile operator label from a phone number or from the SIM and shows it in a small
 * dialog. DetectMyNumber reads the first two and five characters of the number. With prefix 60 it
 * tests the SIM operator name; with 62 it compares five-digit prefixes against fixed lists. A
 * match calls popUp, which builds its view with ChooseTelco, finds the title and button by the ids
 * that method assigns, puts the label on the button and shows the dialog. DetectMyNumber must run
 * first, since it stores the context that every view and dialog is created from.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoDetect extends Activity
{

    /**
     * Set by DetectMyNumber; popUp and ChooseTelco read it, so calling them first finds it null.
     */
    public Context CONTEXT;
    TelephonyManager tManager;

    public void DetectMyNumber(Context ctx, String Num)
    {
        CONTEXT = ctx;
        // Num must hold at least five characters or substring throws
        // StringIndexOutOfBoundsException; a number starting 62812 gives np2 62 and np5 62812.
        String np2 = Num.substring(0, 2);
        String np5 = Num.substring(0,5);

        // Only the prefix 60 branch reads from it.
        tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if(np2.equals("60")) // Malaysia Telco
        {
            // Detect Telco From Sim Card Currently
            String SimOperatorNameCarrier = tManager.getSimOperatorName().toString();

            // Case-sensitive substring checks taken in order, so the first name that matches
            // decides the label.
            if(SimOperatorNameCarrier.contains("CELCOM"))
            {
                popUp("CELCOM");
            }
            else if(SimOperatorNameCarrier.contains("TuneTalk"))
            {
                popUp("TuneTalk");
            }
            else if(SimOperatorNameCarrier.contains("DiGi"))
            {
                popUp("DIGI");
            }
            else if (SimOperatorNameCarrier.contains("MAXIS"))
            {
                popUp("MAXIS");
            }
            else if(SimOperatorNameCarrier.contains("U"))
            {
                // Reached only after the earlier names fail, so any remaining name containing a
                // capital U gets this label.
                popUp("U Mobile");
            }
            else
            {
                // Shown when no name matches, with this message on the button in place of a label.
                popUp("Error! Please Check your SimCard");
            }
        }
        // Indonesia telco detection
        else if(np2.equals("62"))
        {

            // A prefix in none of these lists shows no dialog, and so does any number whose first
            // two characters are not 60, 62 or 63.
            if (
                    np5.equals("62811") || //1 Telkomsel
                            np5.equals("62812") || //2 Telkomsel
                            np5.equals("62813") || //3 Telkomsel
                            np5.equals("62821") || //3 Telkomsel
                            np5.equals("62822") || //3 Telkomsel
                            np5.equals("62823") || //3 Telkomsel
                            np5.equals("62851") || // 3 Telkomsel
                            np5.equals("62852") || // 2 Telkomsel
                            np5.equals("62853") // 3 Telkomsel
                    )

            {
                //Telkomsel
                popUp("TELKOMSEL");
            }

            else if (
                    np5.equals("62855") || //1 Indosat
                            np5.equals("62856") || //2 Indosat
                            np5.equals("62857") || //3 Indosat
                            np5.equals("62858") || //3 Indosat
                            np5.equals("62814") || //3 Indosat
                            np5.equals("62815") || //3 Indosat
                            np5.equals("62816") //3 Indosat
                    )

            {
                //  Indosat
                popUp("INDOSAT");
            }
            else if (
                    np5.equals("62859") || //1 XL
                            np5.equals("62877") || //2 XL
                            np5.equals("62878") || //3 XL
                            np5.equals("62817") || //3 XL
                            np5.equals("62818") || //3 XL
                            np5.equals("62819") // 3 XL
                    )

            {
                //  XL
                popUp("XL");
            }

            else if (
                    np5.equals("62896") || //1 THREE
                            np5.equals("62897") || //2 THREE
                            np5.equals("62898") || //3 THREE
                            np5.equals("62899") //3 THREE
                    )


            {
                // Three
                popUp("THREE");
            }
        }

        else if(np2.equals("63")) // Philipines Telco
        {
            // Prefixes are matched but no pop-up is shown for them
            if (np5.equals("63905") ||
                    np5.equals("63906") ||
                    np5.equals("63915") ||
                    np5.equals("63916") ||
                    np5.equals("63917") ||
                    np5.equals("63925") ||
                    np5.equals("63926") ||
                    np5.equals("63927") ||
                    np5.equals("63935") ||
                    np5.equals("63936") ||
                    np5.equals("63937") ||
                    np5.equals("63977") ||
                    np5.equals("63994") ||
                    np5.equals("63996") ||
                    np5.equals("63997"))
            {
            }

            else if (np5.equals("63907") ||
                    np5.equals("63908") ||
                    np5.equals("63909") ||
                    np5.equals("63910") ||
                    np5.equals("63912") ||
                    np5.equals("63918") ||
                    np5.equals("63919") ||
                    np5.equals("63920") ||
                    np5.equals("63921") ||
                    np5.equals("63928") ||
                    np5.equals("63929") ||
                    np5.equals("63930") ||
                    np5.equals("63938") ||
                    np5.equals("63939") ||
                    np5.equals("63946") ||
                    np5.equals("63947") ||
                    np5.equals("63948") ||
                    np5.equals("63949") ||
                    np5.equals("63989") ||
                    np5.equals("63998") ||
                    np5.equals("63999"))
            {
            }

            else if (np5.equals("63922") ||
                    np5.equals("63923") ||
                    np5.equals("63925") ||
                    np5.equals("63932") ||
                    np5.equals("63933") ||
                    np5.equals("63934") ||
                    np5.equals("63942"))
            {
            }

            else if (np5.equals("63943"))
            {
            }
        }
    }

    public void popUp(String TelcoName)
    {
        // The title bar is removed before content is set, because requestWindowFeature must come
        // before setContentView.
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ChooseTelco());

        // Ids 2 and 5 are those ChooseTelco gives the title and the button; changing either side
        // makes these lookups return null.
        TextView textView1 = (TextView)dialog.findViewById(2);
        textView1.setGravity(Gravity.CENTER);

        Button btOk = (Button) dialog.findViewById(5);
        // Replaces the empty text ChooseTelco gives the button.
        btOk.setText(TelcoName);

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Back press also closes the dialog, besides the button.
        dialog.setCancelable(true);

        dialog.show();

    }


    /**
     * Builds the dialog content in code: a black vertical layout holding a white 16sp title, plus
     * a row with 25 px margins that holds one red button 450 px wide. Plain LayoutParams numbers
     * are pixels, so the 450 px button width and the 145 px parent height do not scale with screen
     * density.
     */
    public LinearLayout ChooseTelco()
    {
        //Popup Colour
        int backCol     = Color.rgb(0,0,0);
        int col         = Color.rgb(255, 255, 255);
        int btCol       = Color.rgb(204, 0, 0);


        // Popup Title

        TextView title = new TextView(CONTEXT);
        // popUp looks this view up by id 2.
        title.setId(2);
        // FILL_PARENT is the older name for MATCH_PARENT.
        ViewGroup.LayoutParams lparams2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        title.setLayoutParams(lparams2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        title.setText("Pay With" );
        title.setTextColor(col);

        // Button Telco
        LinearLayout layoutBox = new LinearLayout(CONTEXT);
        layoutBox.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(25, 25, 25, 25);
        layoutBox.setLayoutParams(lparams3);

        // Pay Button
        Button btOk = new Button(CONTEXT);
        // popUp looks this button up by id 5 and sets its text.
        btOk.setId(5);
        ViewGroup.LayoutParams lparams5 = new ViewGroup.LayoutParams(450,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btOk.setLayoutParams(lparams5);
        btOk.setBackgroundColor(btCol);
        btOk.setText("");
        btOk.setGravity(Gravity.CENTER);
        btOk.setTextColor(col);

        layoutBox.addView(btOk);


        //Parent layout

        LinearLayout layout = new LinearLayout(CONTEXT);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                145);

        layout.setLayoutParams(lparams);
        layout.setBackgroundColor(backCol);
        layout.setGravity(Gravity.CENTER);

        layout.addView(title);
        layout.addView(layoutBox);


        return layout;
    }


}
