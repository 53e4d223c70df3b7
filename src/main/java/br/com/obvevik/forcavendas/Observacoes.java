/*
 * Edits an order's observations, validity and freight choice and returns them to the calling
 * activity. The validity arrives as a yyyy-MM-dd date in the DtValidade extra and is shown as a
 * count of days from now. On save, it is turned back into a date that many days after today. Both
 * buttons end in the same save path; the e-mail button first sets vbEnviarEmail, so the result
 * also carries EnviarEmail true.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Observacoes extends Activity {
    private FloatingActionButton btnSalvar;
    private FloatingActionButton btnEmail;
    private EditText txtObservacoes;
    private Boolean vbEnviarEmail;
    private Spinner spnFrete;
    private EditText edtQtDiasValidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.observacoes);
        btnSalvar = findViewById(R.id.btnSalvar);
        btnEmail = findViewById(R.id.btnEmail);
        txtObservacoes = findViewById(R.id.txtObservacoes);
        spnFrete = findViewById(R.id.spnFrete);
        edtQtDiasValidade = findViewById(R.id.edtQtDiasValidade);
        Bundle extras = getIntent().getExtras();
        txtObservacoes.setText(extras.getString("Observacoes"));
        try {
            Date date1 = new Date();
            Date date2 = Funcoes.StrToDate(extras.getString("DtValidade"),"yyyy-MM-dd");
            // TimeUnit.convert truncates toward zero. A date 2.5 days ahead gives 2, shown as 3
            // after the +1, and saving then adds 3 days to today. A past date is clamped to 0 and
            // shown as 1.
            long diff = date2.getTime() - date1.getTime();
            Long qtDiasVencimento = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (qtDiasVencimento < 0){
                qtDiasVencimento = 0L;
            }
            edtQtDiasValidade.setText( String.valueOf( qtDiasVencimento+1 ) );
        } catch (Exception e) {
            // A missing or unparsable date only shows this message, and the days field is not
            // filled here.
            Funcoes.showMessage("Dt. Observações: " + e.getMessage());
        }
        vbEnviarEmail = false;

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Observacoes", txtObservacoes.getText().toString());
                resultIntent.putExtra("EnviarEmail", vbEnviarEmail);
                Date dtAtual = new Date();
                // An empty days field is written back as 0 before parsing, so the saved validity
                // is today's date.
                if (edtQtDiasValidade.getText().toString().equals("")) edtQtDiasValidade.setText("0");
                Calendar c = Calendar.getInstance();
                c.setTime(dtAtual);
                c.add(Calendar.DATE, Integer.valueOf(edtQtDiasValidade.getText().toString()));
                resultIntent.putExtra("DtValidade", Funcoes.DateToStr(c.getTime(), "yyyy-MM-dd"));

                // Freight is returned as the spinner index, 0 to 3 in the order of fretesArray
                // below, not as its label.
                resultIntent.putExtra("Frete", spnFrete.getSelectedItemPosition());
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vbEnviarEmail = true;
                btnSalvar.callOnClick();
            }
        });

        ArrayList<String> fretesArray = new ArrayList<>();
        fretesArray.add("Emitente");
        fretesArray.add("Destinatário");
        fretesArray.add("Terceiros");
        fretesArray.add("Sem Frete");

        ArrayAdapter adFrete = new ArrayAdapter(this,android.R.layout.simple_spinner_item, fretesArray);

        spnFrete.setAdapter(adFrete);
        // The incoming Frete extra is the same index; Bundle.getInt yields 0 when it is absent,
        // which selects the first entry.
        spnFrete.setSelection(extras.getInt("Frete"));
    }
}
