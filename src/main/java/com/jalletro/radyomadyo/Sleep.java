package com.jalletro.radyomadyo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker;
import com.jalletro.radyomadyo.services.sleepService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Sleep timer screen. Schedules a one-shot exact alarm that sends sleepService the extra
 * alarmTipi="uyut".
 */
public class Sleep extends AppCompatActivity {
    MaterialNumberPicker picker;
    Button btnSet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep);

        picker = findViewById(R.id.minute);

        // Each picker step stands for five minutes
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return (value * 5) + " Dk";
            }
        });

        btnSet = findViewById(R.id.setbtn);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar calendar = Calendar.getInstance();
                // The picker value counts five-minute steps. Value 15 gives 75 minutes, which is
                // split into 1 hour and 15 minutes and added to the current time.
                int _dakika = picker.getValue() * 5;
                int saat = 0;
                int dakika = 0;
                if(_dakika >=60)
                {
                    saat = (int) TimeUnit.MINUTES.toHours(_dakika);
                }
                dakika = _dakika % 60;


                calendar.add(Calendar.HOUR_OF_DAY,saat);
                calendar.add(Calendar.MINUTE,dakika);
                // Seconds are zeroed but milliseconds are kept, so the alarm can fire up to a
                // minute early. With value 0 the target falls just before now, within the current
                // minute, so setAlarm lets it fire at once.
                calendar.set(Calendar.SECOND,0);

                Log.i("onClick2: ", calendar.toString());
                setAlarm(calendar);

            }
        });

    }

    private void setAlarm(Calendar targetCal) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, sleepService.class);
        intent.putExtra("alarmTipi","uyut");
        // The request code and intent are fixed, so each new timer reuses the same PendingIntent,
        // and setExact replaces any timer already set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);

        // A target before the current minute is pushed forward one day rather than firing at once.
        Calendar dakikaBasi = Calendar.getInstance();
        dakikaBasi.set(Calendar.SECOND,0);
        dakikaBasi.set(Calendar.MILLISECOND,0);
        if(targetCal.before(dakikaBasi)){

            targetCal.add(Calendar.DATE,1);
        }

        // Uses wall-clock time and wakes the device if it is asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
        Toast.makeText(this,"Alarm kuruldu",Toast.LENGTH_SHORT).show();
    }

}
