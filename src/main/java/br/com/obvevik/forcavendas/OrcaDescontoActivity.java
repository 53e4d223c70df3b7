/*
 * Shows a total received in the "vrTotal" intent extra and lets the user enter a discount either
 * as an amount or as a percentage. A watcher on each field recomputes the other field. Saving
 * checks the percentage against Vendedor.pcDesconto unless Vendedor.fgDesctoProduto is "S". It
 * then returns the amount as "vrDesconto" with RESULT_OK.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OrcaDescontoActivity extends Activity {
    /**
     * Bound to id edtPcDesconto but holds the money amount; edtDescontoPC holds the percentage.
     */
    EditText edtDesconto;
    EditText edtDescontoPC;
    TextView txtTotalVenda;
    Button btnSalvar;

    /**
     * Stays zero when the intent has no extras.
     */
    BigDecimal vrTotalBruto = BigDecimal.valueOf(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.orcadesconto);

        edtDesconto = (EditText) findViewById(R.id.edtPcDesconto);
        edtDescontoPC = (EditText) findViewById(R.id.edtDescontoPC);
        txtTotalVenda = (TextView) findViewById(R.id.txtTotalVenda);
        btnSalvar = (Button) findViewById(R.id.btnSalvar);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            vrTotalBruto = Funcoes.StrToBigDecimal(extras.getString("vrTotal"));
            // Both conversions divide by this total. finish() does not leave onCreate, so the
            // listeners below are still attached.
            if(vrTotalBruto.compareTo(BigDecimal.valueOf(0)) == 0){
                Funcoes.showMessage("O valor do produto não pode ser igual a 0.");
                finish();
            }
        }

        txtTotalVenda.setText("Total venda: " + Funcoes.BigDecimalToStr(vrTotalBruto, 2));

        // Decimal places used for the computed percentage.
        int scale = 4;

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Percentage of the typed amount to 2 places, e.g. 15 on a total of 200 gives
                // 15*100/200 = 7.50, which passes if pcDesconto is at least 7.50. A flag of "S"
                // skips the limit.
                if(Vendedor.fgDesctoProduto.equals("S") || Funcoes.StrToBigDecimal(edtDesconto.getText().toString()).multiply(BigDecimal.valueOf(100)).divide(vrTotalBruto,2,RoundingMode.HALF_EVEN).compareTo(Vendedor.pcDesconto) <= 0) {
                    Intent data = new Intent();
                    // A comma decimal separator is sent as a dot, so "12,5" is returned as "12.5".
                    data.putExtra("vrDesconto", edtDesconto.getText().toString().replace(",", "."));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Funcoes.showMessage("O valor de desconto supera ao permitido pela empresa: " + Funcoes.BigDecimalToStr(Vendedor.pcDesconto, 2) + "%");
                }
            }
        });

        edtDesconto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String vrDesconto = s.toString();
                    // Only the focused field drives the other one. The setText done here on the
                    // unfocused field fires its watcher, but that watcher then does nothing, so
                    // the two fields do not loop. Example: total 200, amount 15 gives 7.5000.
                    if (!vrDesconto.equals("") && Funcoes.isNumeric(vrDesconto) && Funcoes.isNumeric(edtDesconto.getText().toString()) && edtDesconto.isFocused()) {
                        edtDescontoPC.setText(Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(vrDesconto).multiply(BigDecimal.valueOf(100)).divide(vrTotalBruto,scale,RoundingMode.HALF_EVEN),scale));
                    }
                } catch (Exception ex) {
                    // A parse or arithmetic failure is shown as a message instead of ending the
                    // screen.
                    Funcoes.showMessage("Não foi possível calcular o desconto: " + ex.getMessage());
                }
            }
        });

        edtDescontoPC.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String pcDesconto = s.toString();
                    if (!pcDesconto.equals("") && Funcoes.isNumeric(pcDesconto) && Funcoes.isNumeric(edtDescontoPC.getText().toString()) && edtDescontoPC.isFocused()) {
                        // Reverse of the amount rule: 7.5 percent of 200 gives 7.5*200/100 =
                        // 15.00, divided to 2 places.
                        edtDesconto.setText(Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(pcDesconto).multiply(vrTotalBruto).divide(BigDecimal.valueOf(100),2,RoundingMode.HALF_EVEN),scale));
                    }
                } catch (Exception ex) {
                    Funcoes.showMessage("Não foi possível calcular o desconto: " + ex.getMessage());
                }
            }
        });

    }
}
