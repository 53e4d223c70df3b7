/*
 * Holds one line item of the ORCAITEM table, keyed to an NR_ORCAMENTOMV and a product, and moves
 * it between memory and the local SQLite database. salvar derives the discount, gross and net
 * totals from the unit price, original price and quantity, rejects non-positive results, and then
 * updates an existing row or inserts a new one. getOrcaItemByCdMV fills every field of this same
 * instance from one stored row. Each method opens its own DatabaseHelper on Funcoes.context and
 * closes it before returning, so no connection is kept between calls.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

public class OrcaItem {
    /**
     * Null means the stored row is not yet known. salvar tests it to choose between update and
     * insert, and may fill it from a lookup.
     */
    private Integer CD_ORCAITEMMV;
    private BigDecimal VR_UNITARIO;
    private BigDecimal VR_TOTBRUTO;
    private BigDecimal VR_TOTDESCONTOS;
    private BigDecimal VR_TOTLIQUIDO;
    private BigDecimal QT_VENDA;
    private Integer NR_ORCAMENTOMV;
    private String CD_PRODUTO;
    private Integer CD_PRODUTOMV;
    private BigDecimal VR_ORIGINALPRODUTO;
    /**
     * May stay null until salvar, which turns null into zero before storing. It takes no part in
     * the totals.
     */
    private BigDecimal QT_BONIFICACAO;


    /**
     * Returns false when a total fails validation (after a message is shown) or when the write
     * reports no row. VR_ORIGINALPRODUTO, VR_UNITARIO and QT_VENDA must be set, or the BigDecimal
     * arithmetic throws NullPointerException.
     */
    public Boolean salvar(){
        Boolean salvou = true;
        // calcula os totais
        setVR_TOTDESCONTOS(getVR_ORIGINALPRODUTO().subtract(getVR_UNITARIO()).multiply(getQT_VENDA()));
        // A unit price above the original gives a negative gap, so it is clamped to zero. Example:
        // original 10, unit 12, quantity 2 gives -4, which becomes 0.
        if(getVR_TOTDESCONTOS().compareTo(BigDecimal.valueOf(0)) < 0){
            setVR_TOTDESCONTOS(new BigDecimal(0));
        }
        // With no discount, gross is the unit price times quantity, so the clamped case above
        // yields a gross and net of 24 rather than 20.
        if(getVR_TOTDESCONTOS().compareTo(BigDecimal.valueOf(0)) == 0) {
            setVR_TOTBRUTO(getVR_UNITARIO().multiply(getQT_VENDA()));
        }
        else {
            setVR_TOTBRUTO(getVR_ORIGINALPRODUTO().multiply(getQT_VENDA()));
        }

        if(getQT_BONIFICACAO() == null){
            setQT_BONIFICACAO(BigDecimal.valueOf(0));
        }

        setVR_TOTLIQUIDO(getVR_TOTBRUTO().subtract(getVR_TOTDESCONTOS()));

        // The totals are already written to the fields when this check returns false, and no
        // database work has started yet.
        if(getVR_TOTLIQUIDO().compareTo(BigDecimal.valueOf(0)) <= 0){
            Funcoes.showMessage("Não é possível definir um item com valor o valor líquido de 0.");
            return false;
        }
        if(getVR_UNITARIO().compareTo(BigDecimal.valueOf(0)) <= 0){
            Funcoes.showMessage("Não é possível definir um item com valor o valor unitário igual a 0.");
            return false;
        }
        // Values are stored as text through String.valueOf. CD_ORCAITEMMV is not written; it
        // serves only as the update key.
        ContentValues values = new ContentValues();
        values.put("VR_UNITARIO", String.valueOf(getVR_UNITARIO()));
        values.put("VR_TOTBRUTO", String.valueOf(getVR_TOTBRUTO()));
        values.put("VR_TOTDESCONTOS", String.valueOf(getVR_TOTDESCONTOS()));
        values.put("VR_TOTLIQUIDO", String.valueOf(getVR_TOTLIQUIDO()));
        values.put("QT_VENDA", String.valueOf(getQT_VENDA()));
        values.put("NR_ORCAMENTOMV", String.valueOf(getNR_ORCAMENTOMV()));
        values.put("CD_PRODUTO", String.valueOf(getCD_PRODUTO()));
        values.put("CD_PRODUTOMV", String.valueOf(getCD_PRODUTOMV()));
        values.put("VR_ORIGINALPRODUTO", String.valueOf(getVR_ORIGINALPRODUTO()));
        values.put("QT_BONIFICACAO", String.valueOf(getQT_BONIFICACAO()));

        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();
        // Without a key, an existing row for the same product and NR_ORCAMENTOMV is looked up, so
        // saving that product again updates the row instead of adding another. The first match is
        // used.
        if (getCD_ORCAITEMMV() == null){
            Cursor cursorItem = conexao.rawQuery("select CD_ORCAITEMMV from ORCAITEM where CD_PRODUTOMV = ? and NR_ORCAMENTOMV = ?", new String[]{String.valueOf(CD_PRODUTOMV), String.valueOf(NR_ORCAMENTOMV)});
            if (cursorItem.getCount() > 0){
                cursorItem.moveToFirst();
                setCD_ORCAITEMMV(cursorItem.getInt(cursorItem.getColumnIndex("CD_ORCAITEMMV")));
            }
            cursorItem.close();
        }
        if (getCD_ORCAITEMMV() != null) {
            // update returns the number of rows affected, so zero means no row carried this key.
            Integer retornoBd = conexao.update("ORCAITEM", values, "CD_ORCAITEMMV = ?", new String[]{String.valueOf(getCD_ORCAITEMMV())});
            if (retornoBd <= 0) {
                salvou = false;
            }
        } else {
            // insert returns the new row id, or -1 on failure, and both count as not saved here.
            long retornoBd = conexao.insert("ORCAITEM", null, values);
            if (retornoBd <= 0) {
                salvou = false;
            }
        }
        conexao.close();
        dbHelper.close();

        return salvou;
    }


    /**
     * Overwrites this instance and returns it. If no row matches, moveToFirst fails and the first
     * getInt throws, which the outer catch reports. The fields keep their earlier values.
     */
    public OrcaItem getOrcaItemByCdMV(int piCdOrcaItemMv){
        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();
        try {
            try {
                Cursor cursorItem = conexao.rawQuery("select * " +
                                " from ORCAITEM where CD_ORCAITEMMV = ?",
                        new String[]{String.valueOf(piCdOrcaItemMv)});

                cursorItem.moveToFirst();
                this.CD_ORCAITEMMV = cursorItem.getInt(cursorItem.getColumnIndex("CD_ORCAITEMMV"));
                // Decimals pass through double, so a stored 8.00 comes back as 8.0.
                this.VR_UNITARIO = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("VR_UNITARIO")));
                this.VR_TOTBRUTO = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("VR_TOTBRUTO")));
                this.VR_TOTDESCONTOS = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("VR_TOTDESCONTOS")));
                this.VR_TOTLIQUIDO = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("VR_TOTLIQUIDO")));
                this.QT_VENDA = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("QT_VENDA")));
                this.NR_ORCAMENTOMV = cursorItem.getInt(cursorItem.getColumnIndex("NR_ORCAMENTOMV"));
                this.CD_PRODUTO = cursorItem.getString(cursorItem.getColumnIndex("CD_PRODUTO"));
                this.CD_PRODUTOMV = cursorItem.getInt(cursorItem.getColumnIndex("CD_PRODUTOMV"));
                this.VR_ORIGINALPRODUTO = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("VR_ORIGINALPRODUTO")));
                this.QT_BONIFICACAO = BigDecimal.valueOf(cursorItem.getDouble(cursorItem.getColumnIndex("QT_BONIFICACAO")));
                cursorItem.close();
            } finally {
                // Runs whether or not the read threw, and does so before the catch shows its
                // message.
                conexao.close();
                dbHelper.close();
            }
        } catch (Exception ex) {
            // The error is only shown, tagged with the method name. The caller still receives this
            // and cannot tell the load failed.
            Funcoes.showMessage(ex.getMessage() + " (getOrcaItemByCdMV)");
        }
        return this;
    }

    public Integer getCD_ORCAITEMMV() {
        return CD_ORCAITEMMV;
    }

    public void setCD_ORCAITEMMV(Integer CD_ORCAITEMMV) {
        this.CD_ORCAITEMMV = CD_ORCAITEMMV;
    }

    public BigDecimal getVR_UNITARIO() {
        return VR_UNITARIO;
    }

    public void setVR_UNITARIO(BigDecimal VR_UNITARIO) {
        this.VR_UNITARIO = VR_UNITARIO;
    }

    public BigDecimal getVR_TOTBRUTO() {
        return VR_TOTBRUTO;
    }

    public void setVR_TOTBRUTO(BigDecimal VR_TOTBRUTO) {
        this.VR_TOTBRUTO = VR_TOTBRUTO;
    }

    public BigDecimal getVR_TOTDESCONTOS() {
        return VR_TOTDESCONTOS;
    }

    /**
     * Any value set here is replaced when salvar recomputes the totals.
     */
    public void setVR_TOTDESCONTOS(BigDecimal VR_TOTDESCONTOS) {
        this.VR_TOTDESCONTOS = VR_TOTDESCONTOS;
    }

    public BigDecimal getVR_TOTLIQUIDO() {
        return VR_TOTLIQUIDO;
    }

    public void setVR_TOTLIQUIDO(BigDecimal VR_TOTLIQUIDO) {
        this.VR_TOTLIQUIDO = VR_TOTLIQUIDO;
    }

    public BigDecimal getQT_VENDA() {
        return QT_VENDA;
    }

    public void setQT_VENDA(BigDecimal QT_VENDA) {
        this.QT_VENDA = QT_VENDA;
    }

    public Integer getNR_ORCAMENTOMV() {
        return NR_ORCAMENTOMV;
    }

    public void setNR_ORCAMENTOMV(Integer NR_ORCAMENTOMV) {
        this.NR_ORCAMENTOMV = NR_ORCAMENTOMV;
    }

    public String getCD_PRODUTO() {
        return CD_PRODUTO;
    }

    public void setCD_PRODUTO(String CD_PRODUTO) {
        this.CD_PRODUTO = CD_PRODUTO;
    }

    public Integer getCD_PRODUTOMV() {
        return CD_PRODUTOMV;
    }

    public void setCD_PRODUTOMV(Integer CD_PRODUTOMV) {
        this.CD_PRODUTOMV = CD_PRODUTOMV;
    }

    public BigDecimal getVR_ORIGINALPRODUTO() {
        return VR_ORIGINALPRODUTO;
    }

    public void setVR_ORIGINALPRODUTO(BigDecimal VR_ORIGINALPRODUTO) {
        this.VR_ORIGINALPRODUTO = VR_ORIGINALPRODUTO;
    }

    public BigDecimal getQT_BONIFICACAO() {
        return QT_BONIFICACAO;
    }

    public void setQT_BONIFICACAO(BigDecimal QT_BONIFICACAO) {
        this.QT_BONIFICACAO = QT_BONIFICACAO;
    }
}
