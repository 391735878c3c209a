/*
 * Settings screen that shows open-source license notices as plain text in a single TextView under
 * a toolbar whose up arrow, like the back key, closes the screen.
 */
package com.zalvovan.ema.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralnomex.ema.R;

public class OpenSourceActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_setting_opensource);

        Toolbar titleBar = (Toolbar) findViewById(R.id.nm_setting_opensource_toolbar);
        // Turning the toolbar into the action bar is what lets getSupportActionBar() below return
        // non-null and deliver the up arrow as android.R.id.home.
        setSupportActionBar(titleBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.OPEN_SOURCE_LICENSE);

        TextView textView = (TextView) findViewById(R.id.nm_setting_opensource_textview);
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("Copyright 2011-2014 Alex Sample\n\n");
        stringBuffer.append("Licensed under the Apache License, Version 2.0 (the \"License\");\n");
        stringBuffer.append("you may not use this file except in compliance with the License.\n");
        stringBuffer.append("You may obtain a copy of the License at\n\n");
        stringBuffer.append("   http://www.apache.org/licenses/LICENSE-2.0\n\n");
        stringBuffer.append("Unless required by applicable law or agreed to in writing, software");
        stringBuffer.append("distributed under the License is distributed on an \"AS IS\" BASIS,");
        stringBuffer.append("WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.");
        stringBuffer.append("See the License for the specific language governing permissions and");
        stringBuffer.append("limitations under the License.\n\n");

        // Line break
        stringBuffer.append( "\n" );

        // The second notice repeats the same license text under the Android Open Source Project
        // heading.
        stringBuffer.append("Android Open Source Project\n\n");
        stringBuffer.append("Licensed under the Apache License, Version 2.0 (the \"License\");\n");
        stringBuffer.append("you may not use this file except in compliance with the License.\n");
        stringBuffer.append("You may obtain a copy of the License at\n\n");
        stringBuffer.append("   http://www.apache.org/licenses/LICENSE-2.0\n\n");
        stringBuffer.append("Unless required by applicable law or agreed to in writing, software");
        stringBuffer.append("distributed under the License is distributed on an \"AS IS\" BASIS,");
        stringBuffer.append("WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.");
        stringBuffer.append("See the License for the specific language governing permissions and");
        stringBuffer.append("limitations under the License.\n");

        // A StringBuffer is a CharSequence, so it is passed directly without calling toString().
        textView.setText( stringBuffer );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow finishes this activity instead of navigating to a parent,
            // returning to whichever screen opened it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes directly without calling super; the result is the same as the up arrow.
        finish();
    }
}
