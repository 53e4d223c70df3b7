/*
 * Draws one list row per cursor row: code, stock, description, reference, a price scaled by
 * pcImpactoPreco, an optional photo from the app's files, and a green or black code color for
 * highlighted codes. The adapter reads the cursor the activity passes in and moves it to each
 * position it draws. The activity's current row therefore changes during scrolling, which is why
 * the activity repositions the cursor before reading it. Item ids are simply positions.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;

public class ProdutosListaAdapter extends BaseAdapter {
    /**
     * Initialized from Funcoes.context. The inflater, by contrast, uses the context passed to the
     * constructor.
     */
    Context context = Funcoes.context;
    LayoutInflater inflater;
    Cursor cursorListaProdutos;
    String fgVarejoAtacado;
    String produtosColoridos;
    BigDecimal pcImpactoPreco;

    public ProdutosListaAdapter(Context applicationContext, Cursor cursor, String fgVarejoAtacado, String produtosColoridos, BigDecimal pcImpactoPreco) {
        this.cursorListaProdutos = cursor;
        this.fgVarejoAtacado = fgVarejoAtacado;
        this.produtosColoridos = produtosColoridos;
        this.pcImpactoPreco = pcImpactoPreco;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the cursor, so a search with no matches gives an empty
        // list.
        return cursorListaProdutos.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        // A fresh row view is inflated on every call and the recycled view is not reused.
        // Visibility and color changes below therefore never carry over to another row.
        v = inflater.inflate(R.layout.produtoslistaadapter, null);
        TextView txtCodigoProduto = (TextView) v.findViewById(R.id.txtCodigo);
        TextView txtEstoque = (TextView) v.findViewById(R.id.txtEstoque);
        TextView txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
        TextView txtVrProduto = (TextView) v.findViewById(R.id.txtValor);
        ImageView imgFoto = (ImageView) v.findViewById(R.id.imgFoto);
        TextView txtReferencia = (TextView) v.findViewById(R.id.txtReferencia);

        // Moves the shared cursor, so every read below comes from row i.
        cursorListaProdutos.moveToPosition(i);

        txtCodigoProduto.setText(cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("CD_PRODUTO")));
        // Stock goes through the same formatter as the money values.
        txtEstoque.setText(Funcoes.formataMoedaString(cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("QT_ESTOQUE"))));
        txtDescricao.setText(cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("DS_PRODUTO")));
        txtReferencia.setText(cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("DS_REFERENCIA")));
        // A reference stored as the text "null" is shown blank.
        if(txtReferencia.getText().equals("null")){
            txtReferencia.setText("");
        }

        BigDecimal vrProduto;
        if (fgVarejoAtacado.equals("A")){
            // Wholesale prices that Funcoes.isNumeric rejects show as 0. The retail price is read
            // without that check.
            if (!Funcoes.isNumeric(cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("VR_VENDAATACADO")))){
                vrProduto = BigDecimal.valueOf(0);
            }else{
                vrProduto = BigDecimal.valueOf(cursorListaProdutos.getFloat(cursorListaProdutos.getColumnIndex("VR_VENDAATACADO")));
            }
        }else{
            vrProduto = BigDecimal.valueOf(cursorListaProdutos.getFloat(cursorListaProdutos.getColumnIndex("VR_VENDA")));
        }
        // The price is multiplied by pcImpactoPreco/100. For example, 50.0 with a percentage of
        // 90.0 gives 50.0 × 0.9 = 45.00. Dividing by 100 always terminates, so divide with no
        // MathContext does not throw here.
        vrProduto = vrProduto.multiply(pcImpactoPreco.divide(BigDecimal.valueOf(100)));
        txtVrProduto.setText("R$ " + Funcoes.formataMoedaString(vrProduto.toString()));

        // The photo is expected at <files dir>/<CD_PRODUTOFV>.jpg. When there is no such file, the
        // image view is removed from the row's layout.
        File imgFile = new File(Funcoes.context.getFilesDir() + "/" + cursorListaProdutos.getString(cursorListaProdutos.getColumnIndex("CD_PRODUTOFV")) + ".jpg" );
        if(imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgFoto.setImageBitmap(myBitmap);
        }else{
            imgFoto.setVisibility(View.GONE);
        }

        if(!produtosColoridos.equals("")){
            // produtosColoridos lists codes as OrcaActivity writes them, each followed by ", ".
            // For example, "12, 45, " shows codes 12 and 45 in green and the rest, 2 included, in
            // black. An empty list leaves the default color.
            if ((" " + produtosColoridos).contains(" " + txtCodigoProduto.getText().toString() + ",")) {
                txtCodigoProduto.setTextColor(Color.parseColor("#00b200"));
            }else{
                txtCodigoProduto.setTextColor(Color.parseColor("#000000"));
            }
        }
        // A new view is returned on every call.
        return v;
    }
}
