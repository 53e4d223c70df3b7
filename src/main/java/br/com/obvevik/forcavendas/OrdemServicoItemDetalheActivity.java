/*
 * Lets the user edit a quantity and hands it back to the screen that opened it: the starting value
 * arrives as the "Quantidade" string extra, the plus and minus buttons step it by one, and the
 * save button returns the field's text under the same key with RESULT_OK. The caller only receives
 * that value if it started this screen with startActivityForResult.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

public class OrdemServicoItemDetalheActivity extends Activity
{
    private EditText edtQuantidade;
    private FloatingActionButton btnDetalheProdutoSalvar;
    private FloatingActionButton btnQtdMais;
    private FloatingActionButton btnQtdMenos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ordemservicoitemdetalhe);

        edtQuantidade = (EditText) findViewById(R.id.edtQuantidade);
        btnDetalheProdutoSalvar = (FloatingActionButton) findViewById(R.id.btnSalvar);
        btnQtdMais = (FloatingActionButton) findViewById(R.id.btnQtdMais);
        btnQtdMenos = (FloatingActionButton) findViewById(R.id.btnQtdMenos);

        Bundle parametros = getIntent().getExtras();

        if (parametros != null)
        {
            // Without extras the field keeps the text defined in the layout.
            edtQuantidade.setText(parametros.getString("Quantidade"));
        }

        btnDetalheProdutoSalvar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                // The text is returned as typed, without parsing, so turning it into a number is
                // left to the caller.
                intent.putExtra("Quantidade", edtQuantidade.getText().toString());

                // Activity finished ok, return the data
                setResult(RESULT_OK, intent);
                // finish closes the screen right away, which is when the result set above is
                // delivered to the caller.
                finish();
            }
        });

        btnQtdMais.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Non-numeric text makes the button do nothing. Otherwise one is added with
                // BigDecimal arithmetic, which keeps the value's scale, so a fractional part
                // survives the step.
                if (Funcoes.isNumeric(edtQuantidade.getText().toString()))
                {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtQuantidade.getText().toString());
                    edtQuantidade.setText(String.valueOf(vnQuantidade.add(BigDecimal.valueOf(1))));
                }
            }
        });

        btnQtdMenos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The same numeric guard as the plus button: with non-numeric text the minus
                // button does nothing.
                if (Funcoes.isNumeric(edtQuantidade.getText().toString()))
                {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtQuantidade.getText().toString());
                    // The quantity is only stepped down while it is greater than zero, so pressing
                    // minus at 0 does nothing, and a fraction below one stops at 0.
                    if (vnQuantidade.compareTo(BigDecimal.valueOf(0)) > 0)
                    {
                        edtQuantidade.setText(String.valueOf(vnQuantidade.subtract(BigDecimal.valueOf(1)).max(BigDecimal.valueOf(0))));
                    }

                }
            }
        });

    }//onCreate

}//OrdemServicoItemDetalheActivity
