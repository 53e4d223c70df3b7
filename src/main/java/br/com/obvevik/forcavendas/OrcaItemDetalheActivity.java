/*
 * Edits one item's quantity, unit price, discount percent and bonus quantity, then returns them to
 * the caller. Fields are filled from the launching intent's extras. Text watchers keep the shown
 * total and the discount percent in step with the unit price. The price and percent fields write
 * to each other, and each watcher writes across only while its own field has focus, so the two
 * never feed each other in a loop. On save the code checks the total, the discount limit and
 * fractional quantities, then returns quantity, unit price and bonus with RESULT_OK.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class OrcaItemDetalheActivity extends Activity {

    private TextView txtTotalItem;
    private FloatingActionButton btnSalvar;
    private FloatingActionButton btnCancelar;
    private TextView txtDsProduto;
    private EditText edtValorUnitario;
    private ImageView imgFotoProduto;
    private FloatingActionButton btnQtdMais;
    private FloatingActionButton btnQtdMenos;
    private FloatingActionButton btnBonifMais;
    private FloatingActionButton btnBonifMenos;
    private EditText edtQuantidade;
    private EditText edtBonificacao;
    private EditText edtPcDesconto;
    private TextView txtBonificacao;
    private TextView txtVarejoAtacado;
    private Integer cdProdutoMV;
    private String cdProdutoFV;
    /**
     * Maximum discount percent for this product, from the pcMaxDescto extra; it is compared on
     * save only when Vendedor.fgDesctoProduto is S.
     */
    private BigDecimal pcMaxDesctoProduto;
    /**
     * On save, only N blocks fractional quantities; any other value lets them through.
     */
    private String fgPermiteFracao;
    /**
     * Defaults to V but is overwritten from the extras; only A labels the price as Atacado.
     */
    private String fgVarejoAtacado = "V";
    /**
     * List price for this product and price mode, and the base for every discount percent and
     * discounted price computed here.
     */
    private BigDecimal vrOriginalProduto;
    private BigDecimal vrTotBruto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orcaitemdetalhe);
        edtValorUnitario  = (EditText) findViewById(R.id.edtValorUnitario);
        txtTotalItem  = (TextView) findViewById(R.id.txtTotalItem);
        btnSalvar = (FloatingActionButton) findViewById(R.id.btnSalvar);
        btnCancelar = (FloatingActionButton) findViewById(R.id.btnCancelar);
        txtDsProduto = (TextView) findViewById(R.id.txtDsProduto);
        imgFotoProduto = (ImageView) findViewById(R.id.imgFotoProduto);
        edtQuantidade = (EditText) findViewById(R.id.edtQuantidade);
        btnQtdMais = (FloatingActionButton) findViewById(R.id.btnQtdMais);
        btnQtdMenos = (FloatingActionButton) findViewById(R.id.btnQtdMenos);
        txtBonificacao = (TextView) findViewById(R.id.txtBonificacao);
        edtBonificacao = (EditText) findViewById(R.id.edtBonificacao);
        btnBonifMais = (FloatingActionButton) findViewById(R.id.btnBonifMais);
        btnBonifMenos = (FloatingActionButton) findViewById(R.id.btnBonifMenos);
        txtVarejoAtacado = (TextView) findViewById(R.id.txtValorUnitario);
        edtPcDesconto = (EditText) findViewById(R.id.edtPcDesconto);

        // Placeholders; the extras branch below replaces both with the passed quantity and bonus.
        edtQuantidade.setText("1");
        edtBonificacao.setText("0");

        // Se não permite modificar o valor do produto então desabilita e esconde o campo de % desconto
        if (Vendedor.fgAlteraVrUnitario.equals("S")) {
            edtValorUnitario.setEnabled(true);
        } else {
            edtValorUnitario.setEnabled(false);
            edtPcDesconto.setVisibility(View.GONE);
        }

        // Verifica se o vendedor tem acesso as bonificacoes e esconte os campos se não tiver acesso
        if (!Vendedor.fgBonificacao.equals("S")) {
            txtBonificacao.setVisibility(View.GONE);
            edtBonificacao.setVisibility(View.GONE);
            btnBonifMais.setVisibility(View.GONE);
            btnBonifMenos.setVisibility(View.GONE);
        }

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            txtDsProduto.setText(extras.getString("dsProduto"));
            edtValorUnitario.setText(Funcoes.formataMoedaString(extras.getString("vrUnitario")));
            vrTotBruto = new BigDecimal(extras.getString("vrTotBruto"));
            cdProdutoMV = Integer.valueOf(extras.getString("cdProdutoMV"));
            cdProdutoFV = extras.getString("cdProdutoFV");
            pcMaxDesctoProduto = Funcoes.StrToBigDecimal(extras.getString("pcMaxDescto"));
            edtQuantidade.setText(Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(extras.getString("Quantidade")), 3));
            edtBonificacao.setText(Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(extras.getString("qtBonificacao")), 3));
            fgPermiteFracao = extras.getString("fgPermiteFracao");
            fgVarejoAtacado = extras.getString("fgVarejoAtacado");

            // Looked up here rather than taken from the extras, so the percent is measured against
            // the product's price for the chosen mode, not the price carried in.
            vrOriginalProduto = Funcoes.valorVendaProduto(cdProdutoMV, fgVarejoAtacado);

            try {
                // Percent = 100 − unit × 100 / original, divided to 4 places half-even and shown
                // with 2 decimals; e.g. unit 8.50 and original 10.00 give 100 − 85.0000 = 15.00.
                edtPcDesconto.setText(Funcoes.BigDecimalToStr(
                        BigDecimal.valueOf(100).subtract(
                                Funcoes.StrToBigDecimal(
                                        edtValorUnitario.getText().toString()).multiply(BigDecimal.valueOf(100))
                                        .divide(vrOriginalProduto, 4, RoundingMode.HALF_EVEN)), 2));
                // A zero or negative percent (unit at or above the original) leaves the field
                // blank instead of showing 0 or a negative value.
                if (Funcoes.StrToBigDecimal(edtPcDesconto.getText().toString()).compareTo(BigDecimal.valueOf(0)) <= 0) {
                    edtPcDesconto.setText("");
                }
            } catch (Exception e) {
                Funcoes.showMessage("Não possível calcular o percentual de desconto dado.");
            }

        } else {
            Toast.makeText(Funcoes.context, "Produto não informado.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initial total is unit price × quantity shown with 2 decimals; e.g. 8.50 × 3 gives 25.50.
        txtTotalItem.setText("Total: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(edtValorUnitario.getText().toString()).multiply(Funcoes.StrToBigDecimal(edtQuantidade.getText().toString())),2));

        String vsVarejoAtacado;
        // Any flag other than A, including V, labels the price as Varejo.
        if (fgVarejoAtacado.equals("A")) {
            vsVarejoAtacado = "Atacado";
        } else {
            vsVarejoAtacado = "Varejo";
        }
        txtVarejoAtacado.setText("Valor Unitário (" + vsVarejoAtacado + ")");

        // Carrega a Imagem do produto
        File imgFile = new  File(getFilesDir() + "/" + cdProdutoFV + ".jpg");
        // Without a JPG named after cdProdutoFV in app-private storage, the image view keeps
        // whatever the layout sets.
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgFotoProduto.setImageBitmap(myBitmap);
        }


        // Atualiza Valor Unitário
        edtValorUnitario.addTextChangedListener(new TextWatcher() {

            // The total is refreshed on every price change, but the percent only while this field
            // has focus, because the percent watcher also writes here.
            public void  afterTextChanged(Editable s) {
                try {
                    String valorUnitario = s.toString();
                    // Clearing the price also clears the percent.
                    if (!valorUnitario.equals("")) {
                        // Non-numeric text is ignored and the last total stays on screen.
                        if (Funcoes.isNumeric(valorUnitario)) {
                            if (Funcoes.isNumeric(edtQuantidade.getText().toString())) {
                                txtTotalItem.setText("Total: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(valorUnitario).multiply(Funcoes.StrToBigDecimal(edtQuantidade.getText().toString())), 2));
                                if (edtValorUnitario.isFocused()) {
                                    edtPcDesconto.setText(Funcoes.BigDecimalToStr(
                                            BigDecimal.valueOf(100).subtract(
                                                    Funcoes.StrToBigDecimal(valorUnitario).multiply(BigDecimal.valueOf(100))
                                                            .divide(vrOriginalProduto, 4, RoundingMode.HALF_EVEN)), 2));
                                    if (Funcoes.StrToBigDecimal(edtPcDesconto.getText().toString()).compareTo(BigDecimal.valueOf(0)) <= 0) {
                                        edtPcDesconto.setText("");
                                    }
                                }
                            }
                        }
                    } else {
                        edtPcDesconto.setText("");
                    }
                } catch (Exception e) {
                    Funcoes.showMessage("Erro ao atualizar dados: " + e.getMessage());
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Atualiza Quantidade
        edtQuantidade.addTextChangedListener(new TextWatcher() {

            // Refreshes only the total; the percent depends on unit price alone, so quantity edits
            // never change it.
            public void  afterTextChanged(Editable s) {
                try {
                    String quantidade = s.toString();
                    if (!quantidade.equals("") && Funcoes.isNumeric(quantidade)) {
                        if (Funcoes.isNumeric(edtValorUnitario.getText().toString())) {
                            txtTotalItem.setText("Total: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(quantidade).multiply(Funcoes.StrToBigDecimal(edtValorUnitario.getText().toString())), 2));
                        }
                    }
                } catch (Exception e) {
                    Funcoes.showMessage("Erro ao atualizar desconto: " + e.getMessage());
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Atualiza Percentual de Desconto
        edtPcDesconto.addTextChangedListener(new TextWatcher() {

            // Turns a typed percent into a unit price: original − percent × original / 100, with
            // the product divided to 2 places half-even; e.g. 15 on 10.00 gives 10.00 − 1.50 =
            // 8.50.
            public void  afterTextChanged(Editable s) {
                String pcDesconto = s.toString();
                if (!pcDesconto.equals("")) {
                    if (Funcoes.isNumeric(pcDesconto)) {
                        // The focus check means only typing here rewrites the price; when the
                        // price watcher fills this field, this watcher does nothing.
                        if (Funcoes.isNumeric(edtPcDesconto.getText().toString()) && edtPcDesconto.isFocused()) {
                            edtValorUnitario.setText(Funcoes.BigDecimalToStr(
                                    vrOriginalProduto.subtract(
                                            Funcoes.StrToBigDecimal(pcDesconto)
                                                    .multiply(vrOriginalProduto)
                                                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN)
                                    ),2));
                            // A zero or negative percent resets the price to the original,
                            // replacing the value just set, so a negative percent can't raise the
                            // price.
                            if (Funcoes.StrToBigDecimal(edtPcDesconto.getText().toString()).compareTo(BigDecimal.valueOf(0)) <= 0) {
                                edtValorUnitario.setText(Funcoes.BigDecimalToStr(vrOriginalProduto, 2));
                            }
                        }
                    }
                } else {
                    // Clearing the field while editing it restores the original price; clears made
                    // by the price watcher leave the price alone.
                    if (edtPcDesconto.isFocused()) {
                        edtValorUnitario.setText(Funcoes.BigDecimalToStr(vrOriginalProduto, 2));
                    }
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        btnSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both values are parsed from the fields as they stand at save time.
                BigDecimal Quantidade = Funcoes.StrToBigDecimal(edtQuantidade.getText().toString());
                BigDecimal ValorUnitario = Funcoes.StrToBigDecimal(edtValorUnitario.getText().toString());

                // Checked before any discount rule, so a zero quantity or zero price is rejected
                // first.
                if (Quantidade.multiply(ValorUnitario).compareTo(new BigDecimal(0)) <= 0) {

                    Toast.makeText(Funcoes.context, "O valor total não pode ser menor ou igual a 0.", Toast.LENGTH_LONG).show();

                } else {

                    // Money discount per unit; negative when the price was raised above the
                    // original, which then passes both limit checks.
                    BigDecimal vrDesconto = vrOriginalProduto.subtract(Funcoes.StrToBigDecimal(edtValorUnitario.getText().toString()));
                    // When fgDesctoProduto is "S", the discount is checked against the product's
                    // maximum, with the percent rounded down. When it is "N", it is checked
                    // against the vendedor's limit, rounded half up. With any other value, or with
                    // a zero original price, no limit is checked. Example: original 10.00 and unit
                    // 8.50 give 1.50 × 100 / 10.00 = 15.00 percent.
                    if ((Vendedor.fgDesctoProduto.equals("S")) && vrOriginalProduto.signum() != 0 && (vrDesconto.multiply(BigDecimal.valueOf(100)).divide(vrOriginalProduto, 2, RoundingMode.DOWN).compareTo(pcMaxDesctoProduto) > 0)) {

                        Toast.makeText(Funcoes.context, "O valor de desconto supera ao permitido pela empresa ao produto: " + Funcoes.BigDecimalToStr(pcMaxDesctoProduto,2) + "%", Toast.LENGTH_SHORT).show();

                    } else if ((Vendedor.fgDesctoProduto.equals("N")) && vrOriginalProduto.signum() != 0 && (vrDesconto.multiply(BigDecimal.valueOf(100)).divide(vrOriginalProduto, 2, RoundingMode.HALF_UP).compareTo(Vendedor.pcDesconto) > 0)) {

                        Toast.makeText(Funcoes.context, "O valor de desconto supera ao permitido pela empresa: " + Funcoes.BigDecimalToStr(Vendedor.pcDesconto,2) + "%", Toast.LENGTH_SHORT).show();

                    } else {

                        // Verifica se o produto permite fracionar
                        BigDecimal vrQuebrados = Quantidade.subtract(Quantidade.setScale(0, RoundingMode.FLOOR)).movePointRight(Quantidade.scale());
                        // vrQuebrados is the fractional part shifted by the quantity's scale, e.g.
                        // 2.500 → 0.500 → 500, so any nonzero fraction is positive while 3.000
                        // gives 0.
                        if (fgPermiteFracao.equals("N") && (vrQuebrados.floatValue() > 0)) {
                            Toast.makeText(Funcoes.context, "Este produto não pode ser vendido fracionadamente.", Toast.LENGTH_SHORT).show();

                        } else {
                            // Values go back as the raw field text under these keys; the caller
                            // must parse them itself.
                            Intent intent = new Intent();
                            intent.putExtra("Quantidade", edtQuantidade.getText().toString());
                            intent.putExtra("vrUnitario", edtValorUnitario.getText().toString());
                            intent.putExtra("qtBonificacao", edtBonificacao.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }

                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnQtdMais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funcoes.isNumeric(edtQuantidade.getText().toString())) {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtQuantidade.getText().toString());
                    // Adding one keeps the existing scale, e.g. 1.500 becomes 2.500.
                    edtQuantidade.setText(String.valueOf(vnQuantidade.add(BigDecimal.valueOf(1))));
                }
            }
        });

        btnQtdMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funcoes.isNumeric(edtQuantidade.getText().toString())) {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtQuantidade.getText().toString());
                    // Decrements only while the value is above zero, and never below it; the bonus
                    // buttons follow the same rule.
                    if (vnQuantidade.compareTo(BigDecimal.valueOf(0)) > 0) {
                        // The clamp matters for fractions: 0.500 gives 0 rather than -0.500.
                        edtQuantidade.setText(String.valueOf(vnQuantidade.subtract(BigDecimal.valueOf(1)).max(BigDecimal.valueOf(0))));
                    }
                }
            }
        });

        btnBonifMais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funcoes.isNumeric(edtBonificacao.getText().toString())) {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtBonificacao.getText().toString());
                    // No upper bound is applied to the bonus count.
                    edtBonificacao.setText(String.valueOf(vnQuantidade.add(BigDecimal.valueOf(1))));
                }
            }
        });

        btnBonifMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funcoes.isNumeric(edtBonificacao.getText().toString())) {
                    BigDecimal vnQuantidade = Funcoes.StrToBigDecimal(edtBonificacao.getText().toString());
                    if (vnQuantidade.compareTo(BigDecimal.valueOf(0)) > 0) {
                        edtBonificacao.setText(String.valueOf(vnQuantidade.subtract(BigDecimal.valueOf(1)).max(BigDecimal.valueOf(0))));
                    }
                }
            }
        });



    }

}
